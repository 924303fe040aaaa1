package dev.selradex.mcaquests.quest.condition;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * What a condition or an offer check is asked about: the player, and the villager offering the
 * quest when there is one.
 */
public record QuestContext(ServerPlayer player, @Nullable Entity villager) {
}
