/*
 * Polls the accepted village's loaded residents and counts those Townstead reports needs for, and
 * among them those with no enabled need in crisis. Whether the healthy share meets the fraction
 * goes into the shared hold step. Held time builds up in the progress from poll to poll, and a
 * failing reading clears it. Once the hold is long enough, polling changes nothing more.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;

/**
 * Keeps at least {@code minimum_fraction} of the accepted village's observed residents healthy (no
 * simulated need in crisis) for {@code hold_ticks}. Only loaded residents whose needs Townstead
 * reports are observed; with fewer than {@code minimum_observed} the poll is unknown and changes
 * nothing. A reading below the fraction resets the hold.
 */
public record TownsteadHealthyResidentsObjective(int minimumObserved, double minimumFraction, int holdTicks)
        implements PollingObjective, TownsteadObjectives.VillageScoped, TownsteadObjectives.Held {

    /**
     * Decoding refuses a fraction outside (0, 1]. minimum_observed defaults to 1 and hold_ticks to
     * 20.
     */
    public static final Codec<TownsteadHealthyResidentsObjective> CODEC = TownsteadObjectives.checked(
            RecordCodecBuilder.<TownsteadHealthyResidentsObjective>mapCodec(i -> i.group(
                StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "minimum_observed", 1)
                        .forGetter(TownsteadHealthyResidentsObjective::minimumObserved),
                Codec.DOUBLE.fieldOf("minimum_fraction").forGetter(TownsteadHealthyResidentsObjective::minimumFraction),
                StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "hold_ticks", 20)
                        .forGetter(TownsteadHealthyResidentsObjective::holdTicks)
            ).apply(i, TownsteadHealthyResidentsObjective::new)), o -> o.minimumFraction > 0 && o.minimumFraction <= 1,
            "townstead_healthy_residents 'minimum_fraction' must be above 0 and at most 1");

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_HEALTHY_RESIDENTS;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_NEED_LEVELS);
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        // Once the hold is finished, later readings can never reset it.
        if (isSatisfied(player, progress)) return false;
        Optional<TownsteadVillageRef> village = TownsteadVillageRef.accepted(quest);
        ServerLevel level = village.map(v -> v.level(player.m_20194_())).orElse(null);
        // With no accepted village, or no level for it, the poll reports no change and leaves the
        // poll stamp untouched.
        if (level == null) return false;
        // This is taken before the early return below, so the span of a poll with too few observed
        // residents is used up and never credited later.
        long elapsed = TownsteadObjectives.elapsedSincePoll(progress, level.m_46467_(),
                McaQuestsConfig.COMMON.townsteadPollIntervalTicks.get());
        int observed = 0;
        int healthy = 0;
        for (Entity resident : TownsteadObjectives.residents(level, village.get().villageId())) {
            Optional<TownsteadBridge.Needs> needs = TownsteadBridge.Holder.get().needs(resident);
            if (needs.isEmpty()) continue;
            observed++;
            // A resident with no enabled need in crisis counts as healthy, including one whose
            // need map is empty.
            if (needs.get().levels().values().stream().noneMatch(l -> l.enabled() && l.crisis())) healthy++;
        }
        if (observed < minimumObserved) return false;
        // Example: with 8 observed and fraction 0.75, 6 must be healthy; 5 clears any held time,
        // since reset is true.
        return TownsteadObjectives.hold(progress, healthy >= minimumFraction * observed, true, elapsed);
    }

    @Override
    public Component describe() {
        // Example: 0.75 shows as 75, and hold_ticks 30 shows as 1 second, since seconds are whole
        // and at least 1.
        return Component.m_237110_("mcaquests.objective.townstead_healthy_residents",
                (int) Math.round(minimumFraction * 100), TownsteadObjectives.seconds(holdTicks));
    }
}
