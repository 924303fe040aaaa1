package dev.selradex.mcaquests.project.objective;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry identity for a {@link ProjectObjective} codec.
 */
public record ProjectObjectiveType<T extends ProjectObjective>(ResourceLocation id, Codec<T> codec) {
}
