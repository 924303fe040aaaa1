/*
 * Tracks whether one Townstead villager's need stays inside the authored bands for long enough.
 * Decoding builds the record, whose constructor normalises the need and bands, and then runs
 * validate. freezeBaseline stores the target villager's UUID in progress once. Each poll reads
 * that villager's level for the need through the bridge. An in-band reading adds the ticks since
 * the last poll to progress, and an out-of-band reading can reset them. isSatisfied compares the
 * stored ticks with holdTicks, while required and current report whole seconds.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.compat.TownsteadNeedLevelView;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.quest.target.TownsteadTargetResolver;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;

/**
 * "Keep a need at {@code <band>}" condition for one Townstead villager.
 * Polling-completion: the villager's need must stay in one of the given bands
 * for {@link #holdTicks} ticks. {@link #freezeBaseline} only binds the target
 * villager; {@link #isTriviallySatisfied} always returns {@code false}, and
 * progress comes only from fresh {@link #poll} readings of the
 * {@link TownsteadCapability#READ_NEED_LEVELS} value.
 */
public record TownsteadNeedBandObjective(
        TownsteadTarget target,
        String need,
        List<String> bands,
        boolean requireEnabled,
        int holdTicks,
        boolean resetOnFalse
) implements PollingObjective, TownsteadObjective {

    /**
     * Serves both as the default hold of one second and as the divisor that turns ticks into the
     * whole seconds shown as progress.
     */
    private static final int TICKS_PER_SECOND = 20;

    /** The bands Townstead publishes for each need; authored bands are validated against this table. */
    public static final Map<String, List<String>> BANDS = Map.of(
            "townstead:hunger", List.of("well_fed", "adequate", "hungry", "famished", "starving"),
            "townstead:thirst", List.of("quenched", "hydrated", "thirsty", "parched", "dehydrated"),
            "townstead:energy", List.of("rested", "alert", "tired", "drowsy", "exhausted"),
            "townstead:temperature", List.of("freezing", "cold", "chilly", "comfortable", "warm", "hot", "sweltering"));

    /**
     * Only need and bands must be authored. Without the other keys, target falls back to BOUND,
     * require_enabled and reset_on_false to true, and hold_ticks to 20.
     */
    private static final MapCodec<TownsteadNeedBandObjective> BASE = RecordCodecBuilder.mapCodec(instance -> instance.group(
            StrictCodecs.strictOptional(TownsteadTarget.CODEC, "target", TownsteadTarget.BOUND).forGetter(TownsteadNeedBandObjective::target),
            Codec.STRING.fieldOf("need").forGetter(TownsteadNeedBandObjective::need),
            Codec.STRING.listOf().fieldOf("bands").forGetter(TownsteadNeedBandObjective::bands),
            StrictCodecs.strictOptional(Codec.BOOL, "require_enabled", true).forGetter(TownsteadNeedBandObjective::requireEnabled),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "hold_ticks", TICKS_PER_SECOND).forGetter(TownsteadNeedBandObjective::holdTicks),
            StrictCodecs.strictOptional(Codec.BOOL, "reset_on_false", true).forGetter(TownsteadNeedBandObjective::resetOnFalse)
    ).apply(instance, TownsteadNeedBandObjective::new));

    /**
     * Decoding passes each built record through validate, so normalisation has already happened
     * when it is checked; encoding succeeds unchanged.
     */
    public static final Codec<TownsteadNeedBandObjective> CODEC = BASE.flatXmap(TownsteadNeedBandObjective::validate, DataResult::success).codec();

    /**
     * An id that canonicalNeed does not recognise is kept as written, and null becomes an empty
     * string; neither is a key of BANDS, so validate rejects both. Lower-casing the bands lets
     * "Hungry" match the published "hungry".
     */
    public TownsteadNeedBandObjective {
        // Normalised to Townstead's canonical namespaced id, so "hunger" and
        // "townstead:hunger" are the same authoring.
        need = TownsteadNeedLevelView.canonicalNeed(need).orElse(need == null ? "" : need);
        // Bands are compared in lower case.
        bands = bands.stream().map(band -> band.toLowerCase(Locale.ROOT)).toList();
    }

    /**
     * Checks run in order and the first failure is returned. For example, need "townstead:thirst"
     * with bands ["hungry"] passes the need and non-empty checks but fails on the band, because
     * "hungry" is only listed for hunger.
     */
    private static DataResult<TownsteadNeedBandObjective> validate(TownsteadNeedBandObjective o) {
        List<String> known = BANDS.get(o.need);
        if (known == null) {
            return DataResult.error(() -> "townstead_need_band 'need' '" + o.need
                    + "' is not a need Townstead publishes bands for; expected one of " + BANDS.keySet());
        }
        if (o.bands.isEmpty()) {
            return DataResult.error(() -> "townstead_need_band needs at least one band in 'bands'");
        }
        for (String band : o.bands) {
            if (!known.contains(band)) {
                return DataResult.error(() -> "townstead_need_band band '" + band + "' is not a band of " + o.need + "; expected one of " + known);
            }
        }
        // One villager's band has no roster.
        if (o.target == TownsteadTarget.VILLAGE_ANY || o.target == TownsteadTarget.RECIPIENT) {
            return DataResult.error(() -> "townstead_need_band is about one villager; 'target' cannot be '" + o.target.id() + "'");
        }
        return DataResult.success(o);
    }

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_NEED_BAND;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_NEED_LEVELS);
    }

    @Override
    public Set<String> requiredNeeds() {
        return Set.of(need);
    }

    @Override
    public int required() {
        // Example: holdTicks 50 gives 2, and holdTicks 10 gives 0, which is raised to 1.
        return Math.max(1, holdTicks / TICKS_PER_SECOND);
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        // Example: 45 elapsed ticks give 2 seconds, capped at required().
        return Math.min(required(), (int) (progress.elapsedTicks() / TICKS_PER_SECOND));
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        // Completion is judged on raw ticks, not on the whole-second figure that current reports.
        return progress.elapsedTicks() >= holdTicks;
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // Binding happens only once: a UUID that is already stored is left alone, so repeated
        // calls never switch villagers. If no villager resolves, the target stays unbound and a
        // later call tries again.
        if (progress.targetUuid() != null) {
            return;
        }
        TownsteadTargetResolver.resolveForObjective(target, player, active, progress, level)
                .ifPresent(villager -> progress.setTargetUuid(villager.m_20148_()));
    }

    @Override
    public Optional<Entity> townsteadSubject(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        return TownsteadTargetResolver.resolveForObjective(target, player, active, progress, level);
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // The shared TownsteadObjective checks take precedence. The need-specific check only runs
        // when they pass and requireEnabled is set.
        Optional<Component> base = TownsteadObjective.super.unavailableReason(player, active, progress, level);
        if (base.isPresent() || !requireEnabled) {
            return base;
        }
        Entity villager = townsteadSubject(player, active, progress, level).orElse(null);
        // An unresolved villager produces no reason from this objective.
        if (villager == null) {
            return Optional.empty();
        }
        Optional<TownsteadNeedLevelView> levelView = reading(villager);
        // A reason is reported only when there is a reading and it says the need is disabled; a
        // missing reading stays silent.
        if (levelView.isPresent() && !levelView.get().enabled()) {
            return Optional.of(Component.m_237110_("mcaquests.objective.townstead.need_not_simulated",
                    TownsteadFeatureAvailability.needName(need), McaCompat.getVillagerDisplayName(villager)));
        }
        return Optional.empty();
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        // After completion, poll leaves progress untouched. The returned flag is true only on the
        // paths that change progress.
        if (isSatisfied(player, progress)) {
            return false;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        // The tick gap is taken before the villager and reading checks, which may return early.
        long elapsed = TownsteadObjectives.elapsedSincePoll(progress, level.m_46467_(), McaQuestsConfig.COMMON.townsteadPollIntervalTicks.get());
        Entity villager = townsteadSubject(player, quest, progress, level).orElse(null);
        if (villager == null) {
            return false;
        }
        Optional<TownsteadNeedLevelView> reading = reading(villager);
        if (reading.isEmpty() || (!reading.get().enabled() && requireEnabled)) {
            // No reading and no verdict: absent means untrusted, never in-band.
            // Pending and silent.
            return false;
        }
        // This line is reached with a disabled need only when requireEnabled is false, and that
        // reading counts as out of band.
        boolean inBand = reading.get().enabled() && bands.contains(reading.get().band());
        if (!inBand) {
            // A reset happens only if ticks have built up, so an out-of-band reading at zero
            // elapsed returns false and changes nothing.
            if (resetOnFalse && progress.elapsedTicks() > 0L) {
                progress.resetElapsed();
                return true;
            }
            return false;
        }
        // Example: three in-band polls 20 ticks apart add 60 ticks, which completes a hold of 50.
        progress.addElapsed(elapsed);
        return true;
    }

    /** Reads the villager's current level for this need through the bridge. */
    private Optional<TownsteadNeedLevelView> reading(Entity villager) {
        // The result is empty when the bridge gives no needs for the villager or no level for this
        // need.
        return TownsteadBridge.Holder.get().needs(villager).flatMap(needs -> needs.level(need));
    }

    @Override
    public boolean isTriviallySatisfied(QuestContext context) {
        // Band state is only counted while the quest is being polled.
        return false;
    }

    @Override
    public Component describe() {
        MutableComponent words = Component.m_237119_();
        // Strips the namespace, so "townstead:hunger" becomes "hunger". Without a colon, indexOf
        // returns -1 and the whole id is kept.
        String path = need.substring(need.indexOf(':') + 1);
        for (int i = 0; i < bands.size(); i++) {
            // The translated "or" goes only between bands, so ["hungry", "famished"] reads as
            // hungry, or, famished.
            if (i > 0) {
                words.m_7220_(Component.m_237115_("mcaquests.objective.townstead_need_band.or"));
            }
            String band = bands.get(i);
            // The raw band is the fallback text when the per-need band key has no translation.
            words.m_7220_(Component.m_264568_("mcaquests.townstead.band." + path + "." + band, band));
        }
        // Shows the same seconds figure as required().
        return Component.m_237110_("mcaquests.objective.townstead_need_band",
                TownsteadFeatureAvailability.needName(need), words, Math.max(1, holdTicks / TICKS_PER_SECOND));
    }
}
