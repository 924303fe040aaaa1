/*
 * Describes an objective of using blocks: one block id or one block tag, a required count and an
 * optional source hint. Decoding refuses a record that names both or neither. Matching a used
 * block state, the reasons the target cannot be offered or is unavailable, and the description all
 * go through a BlockTarget rebuilt from the two optional fields.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.BlockTarget;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Use (right-click) blocks of a kind or tag {@code count} times: exactly one of {@code block} or {@code tag}. */
public record InteractBlockObjective(Optional<ResourceLocation> block, Optional<TagKey<Block>> tag, int count,
                                     Optional<SourceHint> source) implements SourcedObjective {

    /**
     * Reads a resource id and wraps it as a key in the block tag registry, and writes the key back
     * as its id; this codec does not check that the tag exists.
     */
    private static final Codec<TagKey<Block>> TAG = ResourceLocation.f_135803_
            .xmap(id -> TagKey.create(Registries.BLOCK, id), TagKey::f_203868_);

    /**
     * The four fields decode into a record first, then flatXmap rejects it when both optionals
     * have the same presence: {"block": ..., "tag": ...} and a record with neither fail. Only
     * decoding is checked, because encoding passes the record through unchanged.
     */
    public static final Codec<InteractBlockObjective> CODEC = RecordCodecBuilder.<InteractBlockObjective>mapCodec(in -> in.group(
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "block").forGetter(InteractBlockObjective::block),
                    StrictCodecs.strictOptional(TAG, "tag").forGetter(InteractBlockObjective::tag),
                    ExtraCodecs.f_144629_.fieldOf("count").forGetter(InteractBlockObjective::count),
                    StrictCodecs.strictOptional(SourceHint.CODEC, "source").forGetter(InteractBlockObjective::source))
            .apply(in, InteractBlockObjective::new))
            .flatXmap(o -> o.block.isPresent() == o.tag.isPresent()
                    ? DataResult.error(() -> "interact_block takes exactly one of 'block' or 'tag'")
                    : DataResult.success(o), DataResult::success).codec();

    /**
     * A new BlockTarget is built on each call, with the tag turned back into its id, so the four
     * target checks below agree on the same block-or-tag choice.
     */
    private BlockTarget target() {
        return new BlockTarget(block, tag.map(TagKey::f_203868_));
    }

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.INTERACT_BLOCK;
    }

    @Override
    public int required() {
        return count;
    }

    /** Whether using a block in this state counts. */
    public boolean matches(BlockState state) {
        return target().matches(state);
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return target().unofferableReason();
    }

    @Override
    public Optional<Component> targetUnavailable() {
        return target().unavailableReason();
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.interact_block", count, target().describe());
    }
}
