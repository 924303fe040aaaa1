package dev.selradex.mcaquests.quest.template;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * The registry a template slot draws from. Items, blocks and entity types are static: their
 * registries and tags are known once the game has loaded. Biomes and structures come from the
 * world's data packs, so nothing can be said about their tags before a world is running.
 */
public enum RegistryKind {
    ITEM,
    BLOCK,
    ENTITY,
    BIOME,
    STRUCTURE;

    /** Ids are the lowercase constant names. */
    public static final Codec<RegistryKind> CODEC = Codec.STRING.comapFlatMap(name -> {
        for (RegistryKind kind : values()) {
            if (kind.id().equals(name)) {
                return DataResult.success(kind);
            }
        }
        return DataResult.error(() -> "unknown registry '" + name
                + "' (expected item, block, entity, biome or structure)");
    }, RegistryKind::id);

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Whether the registry is fixed at game load rather than supplied by a world. */
    public boolean isStatic() {
        return this == ITEM || this == BLOCK || this == ENTITY;
    }

    /** The game's registry for a static kind; null for a world-supplied one. */
    @Nullable
    public Registry<?> staticRegistry() {
        return switch (this) {
            case ITEM -> BuiltInRegistries.f_257033_;
            case BLOCK -> BuiltInRegistries.f_256975_;
            case ENTITY -> BuiltInRegistries.f_256780_;
            default -> null;
        };
    }

    /**
     * The tag of this kind named {@code id}. Only a static kind has one: a world-supplied registry
     * is not there to name a tag in.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Optional<TagKey<?>> tag(ResourceLocation id) {
        Registry<?> registry = staticRegistry();
        return registry == null ? Optional.empty() : Optional.of(TagKey.create((ResourceKey) registry.key(), id));
    }

    /**
     * Whether tags have been bound to this kind's registry yet. Before that every tag reads as
     * empty, so an empty answer proves nothing. A world-supplied kind is never known to be bound.
     */
    public boolean tagsBound() {
        Registry<?> registry = staticRegistry();
        return registry != null && registry.getTagNames().findAny().isPresent();
    }
}
