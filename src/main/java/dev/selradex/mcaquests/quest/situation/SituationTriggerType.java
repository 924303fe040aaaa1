package dev.selradex.mcaquests.quest.situation;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

/** Identifies one trigger kind and the codec that reads it. */
public record SituationTriggerType<T extends SituationTrigger>(ResourceLocation id, Codec<T> codec) {
}
