/*
 * Defines an objective to place a number of blocks matching a block or tag target. It keeps
 * QuestObjective's default progress, ObjectiveProgress.count against count, so the count only
 * rises when something calls matches with a placed block's state and records the result. Guidance
 * toward the optional source hint and the unavailable reason come from SourcedObjective's
 * defaults, fed by the target.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.BlockTarget;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.state.BlockState;

/** Place {@code count} blocks of a kind or tag. */
public record PlaceBlockObjective(BlockTarget target, int count, Optional<SourceHint> source) implements SourcedObjective {

    /**
     * Same layout as the item objective: the block target's fields sit inline, followed by "count"
     * and an optional "source".
     */
    public static final Codec<PlaceBlockObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            BlockTarget.MAP_CODEC.forGetter(PlaceBlockObjective::target),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(PlaceBlockObjective::count),
            StrictCodecs.strictOptional(SourceHint.CODEC, "source").forGetter(PlaceBlockObjective::source))
            .apply(in, PlaceBlockObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.PLACE_BLOCK;
    }

    @Override
    public int required() {
        return count;
    }

    /** Whether a placed block in this state counts. */
    public boolean matches(BlockState state) {
        // Only the placed state is tested; nothing here checks where the block went or who placed
        // it.
        return target.matches(state);
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return target.unofferableReason();
    }

    @Override
    public Optional<Component> targetUnavailable() {
        return target.unavailableReason();
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.place_block", count, target.describe());
    }
}
