/*
 * Defines the breeding goal as data: a kind of animal, how many pairs, and an optional place whose
 * radius limits where breeding counts. Matching, availability and guidance come from the shared
 * animal-objective defaults, so this record only adds its codec, required count and description.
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

/** Breed {@code count} pairs of animals of a type or tag. With {@code near}, only within {@code radius} blocks (default 64) of that place. */
public record BreedAnimalsObjective(EntityTarget animal, int count, Optional<LocationAnchor> near, int radius)
        implements AnimalObjective {

    /**
     * When radius is left out it reads as 64; near may be absent, and then the radius has no
     * effect, since matching accepts any place and guidance points nowhere.
     */
    public static final Codec<BreedAnimalsObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            EntityTarget.MAP_CODEC.forGetter(BreedAnimalsObjective::animal),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(BreedAnimalsObjective::count),
            StrictCodecs.strictOptional(LocationAnchor.CODEC, "near").forGetter(BreedAnimalsObjective::near),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "radius", 64).forGetter(BreedAnimalsObjective::radius))
            .apply(in, BreedAnimalsObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.BREED_ANIMALS;
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.breed_animals", count, animal.describe());
    }
}
