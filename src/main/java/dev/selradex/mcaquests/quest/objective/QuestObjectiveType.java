package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

/**
 * Registration entry for a {@link QuestObjective} type: its id and the codec
 * that reads it.
 */
public record QuestObjectiveType<T extends QuestObjective>(ResourceLocation id, Codec<T> codec) {
}
