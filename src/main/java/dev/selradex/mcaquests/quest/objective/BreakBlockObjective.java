package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.BlockTarget;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.Optional;
import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Break {@code count} blocks of a kind or tag. Blocks the player placed while the quest was held
 * do not count: their positions are remembered in the progress, per dimension (positions saved
 * before 1.8.1 carry no dimension and stand for every dimension until assigned one).
 */
public record BreakBlockObjective(BlockTarget target, int count, Optional<SourceHint> source) implements SourcedObjective {

    public static final Codec<BreakBlockObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            BlockTarget.MAP_CODEC.forGetter(BreakBlockObjective::target),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(BreakBlockObjective::count),
            StrictCodecs.strictOptional(SourceHint.CODEC, "source").forGetter(BreakBlockObjective::source))
            .apply(in, BreakBlockObjective::new));

    /** Extra data: dimension id to the positions of blocks the player placed. */
    static final String K_PLACED = "self_placed";
    /** Extra data: such positions saved before 1.8.1, with no dimension. */
    static final String K_PLACED_LEGACY = "self_placed_legacy";

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.BREAK_BLOCK;
    }

    @Override
    public int required() {
        return count;
    }

    /** Whether a broken block in this state counts. */
    public boolean matches(BlockState state) {
        return target.matches(state);
    }

    /** Remembers a matching block the player placed, so breaking it again does not count. */
    public static void rememberPlaced(ObjectiveProgress progress, ResourceLocation dimension, BlockPos pos) {
        CompoundTag placed = progress.extra().m_128469_(K_PLACED);
        long key = pos.m_121878_();
        long[] known = placed.getLongArray(dimension.toString());
        if (LongStream.of(known).noneMatch(at -> at == key)) {
            placed.putLongArray(dimension.toString(), LongStream.concat(LongStream.of(known), LongStream.of(key)).toArray());
            progress.extra().m_128365_(K_PLACED, placed);
        }
    }

    /** Forgets a remembered position as it is broken; true when the player had placed it there. */
    public static boolean takePlaced(ObjectiveProgress progress, ResourceLocation dimension, BlockPos pos) {
        return remove(progress.extra().m_128469_(K_PLACED), dimension.toString(), pos.m_121878_())
                | remove(progress.extra(), K_PLACED_LEGACY, pos.m_121878_());
    }

    private static boolean remove(CompoundTag tag, String key, long pos) {
        long[] known = tag.getLongArray(key);
        long[] kept = LongStream.of(known).filter(at -> at != pos).toArray();
        if (kept.length == known.length) {
            return false;
        }
        tag.putLongArray(key, kept);
        return true;
    }

    /** Remembered positions that have a dimension. */
    public static int placedCount(ObjectiveProgress progress) {
        CompoundTag placed = progress.extra().m_128469_(K_PLACED);
        return placed.m_128431_().stream().mapToInt(key -> placed.getLongArray(key).length).sum();
    }

    /** Remembered positions saved before 1.8.1, without a dimension. */
    public static int legacyPlacedCount(ObjectiveProgress progress) {
        return progress.extra().getLongArray(K_PLACED_LEGACY).length;
    }

    /** Moves every legacy position into {@code dimension}. */
    public static void assignLegacyPlaced(ObjectiveProgress progress, ResourceLocation dimension) {
        for (long pos : progress.extra().getLongArray(K_PLACED_LEGACY)) {
            rememberPlaced(progress, dimension, BlockPos.m_122022_(pos));
        }
        progress.extra().remove(K_PLACED_LEGACY);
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
        return Component.m_237110_("mcaquests.objective.break_block", count, target.describe());
    }
}
