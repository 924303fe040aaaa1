/*
 * Tracks a village's spirit for a quest in one of two modes: the points gained since a baseline
 * frozen at acceptance, or the tier reached. freezeBaseline records the starting points once, and
 * only in points mode. poll makes sure that baseline exists before measuring anything. Each poll
 * then turns the current reading into a reached value and hands it, with required(), to
 * TownsteadObjectives.rise.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadSpiritView;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * The accepted village's spirit: either {@code points_delta} points gained after acceptance or a
 * {@code target_tier} reached. Progress only rises.
 */
public record TownsteadSpiritProgressObjective(Optional<Integer> pointsDelta, Optional<Integer> targetTier)
        implements PollingObjective, TownsteadObjectives.VillageScoped {

    /**
     * The check requires exactly one mode, so the target can always be read as either a points
     * gain or a tier, never both or neither.
     */
    public static final Codec<TownsteadSpiritProgressObjective> CODEC = TownsteadObjectives.checked(
            RecordCodecBuilder.<TownsteadSpiritProgressObjective>mapCodec(i -> i.group(
                StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "points_delta").forGetter(TownsteadSpiritProgressObjective::pointsDelta),
                StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "target_tier").forGetter(TownsteadSpiritProgressObjective::targetTier)
            ).apply(i, TownsteadSpiritProgressObjective::new)), o -> o.pointsDelta.isPresent() != o.targetTier.isPresent(),
            "townstead_spirit_progress takes exactly one of 'points_delta' or 'target_tier'");

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_SPIRIT_PROGRESS;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_SPIRIT);
    }

    @Override
    public Set<String> requiredSystems() {
        return Set.of("spirit");
    }

    @Override
    public int required() {
        // In points mode the target is the delta itself. In tier mode it is the tier, raised to at
        // least 1, so a tier of 0 still needs one step.
        return pointsDelta.orElseGet(() -> Math.max(1, targetTier.orElse(1)));
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // Tier mode compares against absolute tiers and needs no baseline. An existing baseline is
        // kept, so calling this again cannot move the starting point.
        if (pointsDelta.isEmpty() || TownsteadBaseline.isFrozen(progress)) return;
        TownsteadObjectives.spirit(player.m_20194_(), active).ifPresent(s -> TownsteadBaseline.freeze(progress, "village", "village.spirit_points",
                null, s.points(), level.m_46467_()));
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        // If the spirit could not be read at acceptance, the baseline freezes on this first poll
        // instead. The poll then ends, so no gain is measured against a baseline taken the same
        // instant.
        if (pointsDelta.isPresent() && !TownsteadBaseline.isFrozen(progress)) {
            freezeBaseline(player, quest, progress, (ServerLevel) player.m_9236_());
            return false;
        }
        Optional<TownsteadSpiritView> spirit = TownsteadObjectives.spirit(player.m_20194_(), quest);
        if (spirit.isEmpty()) return false;
        // Example: with a baseline of 40 and 55 points now, reached is 15. If points fall below
        // the baseline, the result clamps to 0 rather than going negative.
        int reached = targetTier.isPresent() ? spirit.get().tier()
                : (int) Math.max(0, spirit.get().points() - TownsteadBaseline.number(progress).orElse(0));
        return TownsteadObjectives.rise(progress, reached, required());
    }

    @Override
    public Component describe() {
        // The points line uses required(), which in this branch is the configured delta.
        return targetTier.isPresent()
                ? Component.m_237110_("mcaquests.objective.townstead_spirit_progress.tier", targetTier.get())
                : Component.m_237110_("mcaquests.objective.townstead_spirit_progress.points", required());
    }
}
