/*
 * Describes a project objective met by placing blocks that match a BlockTarget. The required
 * amount is `count`. The objective reports itself as a contribution. Matching, the reason a target
 * can't be offered, and the target's wording all come from the target. SharedObjectiveProgress
 * keeps the positions already placed, by their long form.
 */
package dev.selradex.mcaquests.project.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.BlockTarget;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.state.BlockState;

/** Place {@code count} blocks inside the village area; each position counts once. */
public record ProjectPlaceBlockObjective(BlockTarget target, int count, int borderMargin, int perPlayerCap)
        implements ProjectObjective {

    /**
     * BlockTarget's fields sit at the top level of this objective's map beside count, because it
     * is a map codec rather than a named field. border_margin and per_player_cap fall back to 0
     * when absent.
     */
    public static final Codec<ProjectPlaceBlockObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            BlockTarget.MAP_CODEC.forGetter(ProjectPlaceBlockObjective::target),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(ProjectPlaceBlockObjective::count),
            StrictCodecs.strictOptional(Codec.INT, "border_margin", 0).forGetter(ProjectPlaceBlockObjective::borderMargin),
            StrictCodecs.strictOptional(Codec.INT, "per_player_cap", 0).forGetter(ProjectPlaceBlockObjective::perPlayerCap)
    ).apply(in, ProjectPlaceBlockObjective::new));

    @Override
    public ProjectObjectiveType<?> type() {
        return ProjectObjectiveTypes.PLACE_BLOCK;
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public boolean isContribution() {
        return true;
    }

    public boolean matches(BlockState state) {
        return target.matches(state);
    }

    @Override
    public Optional<Component> unofferableTarget() {
        // Empty when the target can be offered; otherwise this holds the target's own reason.
        return target.unofferableReason();
    }

    @Override
    public Component describe() {
        // The key takes two arguments: count first, then the target's description.
        return Component.m_237110_("mcaquests.project.objective.place_block", count, target.describe());
    }
}
