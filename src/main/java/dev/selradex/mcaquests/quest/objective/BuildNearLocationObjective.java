/*
 * Defines a goal of placing a number of matching blocks within a radius of an anchored place.
 * preview judges one placement in a fixed order (goal already met, wrong block, the area's
 * verdict, position already credited) without changing progress; place reuses that verdict and,
 * when credited, records the position and adds one. The anchor is bound when the baseline is
 * frozen, and both the area test and guidance are built from it.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.BlockTarget;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Place {@code count} blocks ({@code block} or {@code tag}) within {@code radius} of the
 * {@code location}; each position counts once (a bed or door arrives as one placement).
 */
public record BuildNearLocationObjective(BlockTarget block, LocationAnchor location, int radius, int count)
        implements QuestObjective, AreaObjective {

    /**
     * Radius is optional and reads as 16 blocks when left out; count has no default and must be
     * present.
     */
    public static final Codec<BuildNearLocationObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            BlockTarget.MAP_CODEC.forGetter(BuildNearLocationObjective::block),
            LocationAnchor.CODEC.fieldOf("location").forGetter(BuildNearLocationObjective::location),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "radius", 16).forGetter(BuildNearLocationObjective::radius),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(BuildNearLocationObjective::count))
            .apply(in, BuildNearLocationObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.BUILD_NEAR_LOCATION;
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public boolean placesBlocks() {
        return true;
    }

    @Override
    public Component workLine() {
        return Component.m_237110_("mcaquests.objective.build_near_location.work", block.describe());
    }

    /** What placing {@code placing} at {@code landing} would earn, without counting it. */
    public WorkOutcome preview(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, BlockState placing,
                               BlockPos landing, ResourceLocation dimension) {
        // Checked first, so a finished goal reports SATISFIED even for a wrong block or a spot
        // outside the area.
        if (isSatisfied(player, progress)) {
            return WorkOutcome.SATISFIED;
        }
        if (!block.matches(placing)) {
            return WorkOutcome.WRONG_MATERIAL;
        }
        WorkOutcome outcome = ObjectivePlaces.judge(this, player, active, area -> area.evaluateBlock(dimension, landing));
        // A credited position stays recorded in the progress, so placing at the same spot again,
        // for example after breaking the block there, is refused as ALREADY_COUNTED instead of
        // counting twice.
        return outcome.credited() && progress.hasVisited(dimension, landing)
                ? WorkOutcome.refused(WorkOutcome.Reason.ALREADY_COUNTED) : outcome;
    }

    /** Called by the progress engine for each committed placement; the outcome says why it did not count. */
    public WorkOutcome place(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, BlockState placed,
                             BlockPos pos, ResourceLocation dimension) {
        // Running the same checks as preview keeps what the player is shown and what is counted in
        // step; the visited mark has to go in with the increment, or a later placement at this
        // position would be credited again.
        WorkOutcome outcome = preview(player, active, progress, placed, pos, dimension);
        if (outcome.credited()) {
            progress.markVisited(dimension, pos);
            progress.add(1);
        }
        return outcome;
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // Binds the anchor for this player and quest at the freeze, ahead of any placement being
        // judged against it.
        ObjectivePlaces.bind(location, player, active, level);
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return block.unofferableReason();
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                 ServerLevel level) {
        return block.unavailableReason();
    }

    @Override
    public Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                             ServerLevel level) {
        // Points at the anchor using the same radius that bounds the placement area.
        return ObjectivePlaces.guidance(location, radius, player, active, level);
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.build_near_location", count, block.describe(),
                location.describe());
    }
}
