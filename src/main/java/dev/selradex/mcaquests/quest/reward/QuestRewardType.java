/*
 * Pairs a reward type's identifier with the codec for its rewards.
 */
package dev.selradex.mcaquests.quest.reward;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public record QuestRewardType<T extends QuestReward>(ResourceLocation id, Codec<T> codec) {
}
