/*
 * Describes an objective to tame a number of matching animals, optionally near a place: the codec
 * reads it from data, required() reports the count as the progress target, and describe() builds
 * the text shown for it.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.EntityTarget;
import dev.selradex.mcaquests.quest.target.LocationAnchor;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;

/** Tame {@code count} animals of a type or tag. With {@code near}, only within {@code radius} blocks (default 64) of that place. */
public record TameAnimalObjective(EntityTarget animal, int count, Optional<LocationAnchor> near, int radius)
        implements AnimalObjective {

    /**
     * The animal's fields sit directly in this object's map rather than under their own key,
     * because the entity target is added through its MAP_CODEC and not through fieldOf.
     */
    public static final Codec<TameAnimalObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            EntityTarget.MAP_CODEC.forGetter(TameAnimalObjective::animal),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(TameAnimalObjective::count),
            StrictCodecs.strictOptional(LocationAnchor.CODEC, "near").forGetter(TameAnimalObjective::near),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "radius", 64).forGetter(TameAnimalObjective::radius))
            .apply(in, TameAnimalObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TAME_ANIMAL;
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public Component describe() {
        // The message key gets the count first and the animal's own description second.
        return Component.m_237110_("mcaquests.objective.tame_animal", count, animal.describe());
    }
}
