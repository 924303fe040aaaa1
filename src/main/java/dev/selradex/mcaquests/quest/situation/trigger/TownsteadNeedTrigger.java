/*
 * Defines a situation trigger on Townstead survival needs, and the scan that produces the signals
 * it judges. signals walks a level's loaded, living MCA villagers that have a home village and
 * asks the Townstead bridge for their need readings. It groups the band of each enabled reading by
 * village and need id, giving one TOWNSTEAD_NEED signal per pair. matches then counts how many
 * villagers in a signal sit in the authored bands. The codec checks need and bands against the
 * known band table at load time, so a bad trigger fails to decode instead of silently never
 * matching.
 */
package dev.selradex.mcaquests.quest.situation.trigger;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadNeedLevelView;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.objective.TownsteadNeedBandObjective;
import dev.selradex.mcaquests.quest.situation.SituationSignalType;
import dev.selradex.mcaquests.quest.situation.SituationTrigger;
import dev.selradex.mcaquests.quest.situation.SituationTriggerType;
import dev.selradex.mcaquests.quest.situation.TriggerSignal;
import dev.selradex.mcaquests.quest.situation.VillagePlace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;

/**
 * Fires when at least {@code minVillagers} villagers of one village are in one of {@code bands} of
 * a Townstead need, e.g. {@code {"type": "mcaquests:townstead_need", "need": "hunger",
 * "bands": ["famished", "starving"], "min_villagers": 2}}.
 */
public record TownsteadNeedTrigger(String need, List<String> bands, int minVillagers) implements SituationTrigger {

    /**
     * flatXmap runs validate only when decoding; encoding passes the trigger through unchanged.
     */
    public static final Codec<TownsteadNeedTrigger> CODEC = RecordCodecBuilder.<TownsteadNeedTrigger>mapCodec(in -> in.group(
                    Codec.STRING.fieldOf("need").forGetter(TownsteadNeedTrigger::need),
                    Codec.STRING.listOf().fieldOf("bands").forGetter(TownsteadNeedTrigger::bands),
                    StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "min_villagers", 1)
                            .forGetter(TownsteadNeedTrigger::minVillagers))
            .apply(in, TownsteadNeedTrigger::new))
            .flatXmap(TownsteadNeedTrigger::validate, DataResult::success).codec();

    public static final SituationTriggerType<TownsteadNeedTrigger> TYPE =
            new SituationTriggerType<>(new ResourceLocation("mcaquests", "townstead_need"), CODEC);

    public TownsteadNeedTrigger {
        // Copies bands into an immutable list, so changes to the caller's list cannot reach the
        // record.
        bands = List.copyOf(bands);
    }

    /** The need must be one Townstead publishes bands for, and every band one of its bands. */
    private static DataResult<TownsteadNeedTrigger> validate(TownsteadNeedTrigger trigger) {
        // The authored need is put in canonical form, the same form matches compares against a
        // signal's subject, e.g. townstead:hunger in the class example.
        String id = TownsteadNeedLevelView.canonicalNeed(trigger.need()).orElse("");
        List<String> known = TownsteadNeedBandObjective.BANDS.get(id);
        if (known == null) {
            return DataResult.error(() -> "townstead_need trigger: unknown need '" + trigger.need() + "'");
        }
        // An empty bands list fails, and so does any band outside the need's known bands; the
        // message lists the known bands.
        if (trigger.bands().isEmpty() || !known.containsAll(trigger.bands())) {
            return DataResult.error(() -> "townstead_need trigger: 'bands' must name bands of " + id + ": " + known);
        }
        return DataResult.success(trigger);
    }

    @Override
    public SituationTriggerType<?> type() {
        return TYPE;
    }

    @Override
    public SituationSignalType signalType() {
        return SituationSignalType.TOWNSTEAD_NEED;
    }

    @Override
    public boolean matches(TriggerSignal signal) {
        // Example: need hunger, bands [famished, starving], min_villagers 2. A signal for
        // townstead:hunger with states {a: famished, b: full, c: starving} counts a and c, and 2
        // >= 2, so it matches. Each villager counts at most once, because states holds one band
        // per villager.
        return signal.type() == SituationSignalType.TOWNSTEAD_NEED
                && TownsteadNeedLevelView.canonicalNeed(need).filter(signal.subject()::equals).isPresent()
                && signal.states().values().stream().filter(bands::contains).count() >= minVillagers;
    }

    /**
     * The need readings of the level's loaded MCA villagers through the Townstead bridge: one
     * signal per village and simulated need, with each villager's band.
     */
    public static List<TriggerSignal> signals(ServerLevel level) {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        Map<Integer, Map<String, Map<UUID, String>>> villages = new HashMap<>();
        for (Entity entity : level.getAllEntities()) {
            // Entities that are not MCA villagers, are not alive, or have no home village get an
            // empty id and are skipped.
            OptionalInt home = McaCompat.isMcaVillager(entity) && entity.m_6084_()
                    ? McaCompat.getHomeVillageId(entity) : OptionalInt.empty();
            if (home.isEmpty()) {
                continue;
            }
            bridge.needs(entity).ifPresent(needs -> needs.levels().forEach((id, reading) -> {
                // Disabled readings are left out, so a need switched off for every villager
                // produces no signal for its village.
                if (reading.enabled()) {
                    // Readings are nested by village id, then need id, then villager UUID.
                    villages.computeIfAbsent(home.getAsInt(), v -> new HashMap<>())
                            .computeIfAbsent(id, n -> new HashMap<>()).put(entity.m_20148_(), reading.band());
                }
            }));
        }
        List<TriggerSignal> signals = new ArrayList<>();
        // A village with readings for three needs yields three signals, each carrying the bands of
        // its villagers for that need.
        villages.forEach((village, needs) -> needs.forEach((id, states) -> signals.add(
                new TriggerSignal(SituationSignalType.TOWNSTEAD_NEED, new VillagePlace(level, village), id, states))));
        return signals;
    }
}
