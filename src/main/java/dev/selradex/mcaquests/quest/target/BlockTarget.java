package dev.selradex.mcaquests.quest.target;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.template.RegistryKind;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Which blocks count: one block, or every block of a tag. Written inline in an objective as
 * {@code "block"} or {@code "tag"}.
 */
public record BlockTarget(Optional<ResourceLocation> block, Optional<ResourceLocation> tag) {

    /** The inline form: exactly one of {@code block} or {@code tag}. */
    public static final MapCodec<BlockTarget> MAP_CODEC = RecordCodecBuilder.<BlockTarget>mapCodec(in -> in.group(
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "block").forGetter(BlockTarget::block),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "tag").forGetter(BlockTarget::tag))
            .apply(in, BlockTarget::new))
            .flatXmap(BlockTarget::validate, BlockTarget::validate);

    /** The same fields as an object of their own. */
    public static final Codec<BlockTarget> CODEC = MAP_CODEC.codec();

    private static DataResult<BlockTarget> validate(BlockTarget target) {
        return target.block().isPresent() == target.tag().isPresent()
                ? DataResult.error(() -> "a block target takes exactly one of 'block' or 'tag'")
                : DataResult.success(target);
    }

    public Optional<TagKey<Block>> tagKey() {
        return tag.map(id -> TagKey.create(Registries.BLOCK, id));
    }

    public boolean matches(BlockState state) {
        if (block.isPresent()) {
            return block.get().equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
        }
        return tagKey().map(state::m_204336_).orElse(false);
    }

    /** Why nothing can count: the tag is known to have no blocks. */
    public Optional<Component> unavailableReason() {
        return TagAvailability.unavailable(RegistryKind.BLOCK, tagKey());
    }

    /** Why a quest or project on this kind cannot be offered: the tag is known to have no blocks. */
    public Optional<Component> unofferableReason() {
        return TagAvailability.unofferable(RegistryKind.BLOCK, tagKey());
    }

    public Component describe() {
        if (block.isPresent()) {
            return DisplayNames.name(block.get());
        }
        return tag.map(DisplayNames::tagName).orElseGet(Component::m_237119_);
    }
}
