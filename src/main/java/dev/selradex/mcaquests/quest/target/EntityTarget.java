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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Which creatures count: one entity type, or every type of a tag. Written inline in an objective
 * as {@code "entity"} or {@code "tag"}.
 */
public record EntityTarget(Optional<ResourceLocation> entity, Optional<ResourceLocation> tag) {

    /** The inline form: exactly one of {@code entity} or {@code tag}. */
    public static final MapCodec<EntityTarget> MAP_CODEC = RecordCodecBuilder.<EntityTarget>mapCodec(in -> in.group(
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "entity").forGetter(EntityTarget::entity),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "tag").forGetter(EntityTarget::tag))
            .apply(in, EntityTarget::new))
            .flatXmap(EntityTarget::validate, EntityTarget::validate);

    /** The same fields as an object of their own. */
    public static final Codec<EntityTarget> CODEC = MAP_CODEC.codec();

    private static DataResult<EntityTarget> validate(EntityTarget target) {
        return target.entity().isPresent() == target.tag().isPresent()
                ? DataResult.error(() -> "an entity target takes exactly one of 'entity' or 'tag'")
                : DataResult.success(target);
    }

    public Optional<TagKey<EntityType<?>>> tagKey() {
        return tag.map(id -> TagKey.create(Registries.ENTITY_TYPE, id));
    }

    public boolean matches(Entity candidate) {
        if (entity.isPresent()) {
            return entity.get().equals(ForgeRegistries.ENTITY_TYPES.getKey(candidate.getType()));
        }
        return tagKey().map(key -> candidate.getType().is(key)).orElse(false);
    }

    /** Why nothing can count: the tag is known to have no entity types. */
    public Optional<Component> unavailableReason() {
        return TagAvailability.unavailable(RegistryKind.ENTITY, tagKey());
    }

    /** Why a quest or project on this kind cannot be offered: the tag is known to have no creatures. */
    public Optional<Component> unofferableReason() {
        return TagAvailability.unofferable(RegistryKind.ENTITY, tagKey());
    }

    public Component describe() {
        if (entity.isPresent()) {
            return DisplayNames.name(entity.get());
        }
        return tag.map(DisplayNames::tagName).orElseGet(Component::m_237119_);
    }
}
