package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DisplayNames;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A biome or a structure: one by id, or every one of a tag. Written inline in an objective as the
 * kind's own field ({@code "biome"}, {@code "structure"}) or {@code "tag"}.
 */
public record PlaceTarget(Optional<ResourceLocation> id, Optional<ResourceLocation> tag) {

    /** The inline form: exactly one of {@code idField} or {@code tag}. */
    static MapCodec<PlaceTarget> inline(String idField) {
        return RecordCodecBuilder.<PlaceTarget>mapCodec(in -> in.group(
                        StrictCodecs.strictOptional(ResourceLocation.f_135803_, idField).forGetter(PlaceTarget::id),
                        StrictCodecs.strictOptional(ResourceLocation.f_135803_, "tag").forGetter(PlaceTarget::tag))
                .apply(in, PlaceTarget::new))
                .flatXmap(target -> target.id().isPresent() == target.tag().isPresent()
                        ? DataResult.error(() -> "a place target takes exactly one of '" + idField + "' or 'tag'")
                        : DataResult.success(target), DataResult::success);
    }

    public <T> ResourceKey<T> key(ResourceKey<? extends Registry<T>> registry) {
        return ResourceKey.m_135785_(registry, id.orElseThrow());
    }

    public <T> TagKey<T> tagKey(ResourceKey<? extends Registry<T>> registry) {
        return TagKey.create(registry, tag.orElseThrow());
    }

    /** Whether the registry entry is the one named, or in the tag. */
    public <T> boolean matches(Holder<T> holder, ResourceKey<? extends Registry<T>> registry) {
        return id.isPresent() ? holder.is(key(registry)) : holder.is(tagKey(registry));
    }

    public Component describe() {
        return id.map(DisplayNames::name).orElseGet(() -> DisplayNames.tagName(tag.orElseThrow()));
    }
}
