/*
 * Pairs each condition type's id with the codec that reads its conditions.
 */
package dev.selradex.mcaquests.quest.condition;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public record QuestConditionType<T extends QuestCondition>(ResourceLocation id, Codec<T> codec) {
}
