package dev.selradex.mcaquests.api;

import dev.selradex.mcaquests.api.guide.QuestHintContext;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Supplies a dynamic hint line.
 */
@FunctionalInterface
public interface QuestHintResolver {
    /**
     * @param fallback the static hint that would otherwise be returned
     * @return a replacement hint, or null to keep the fallback
     */
    @Nullable
    Component resolve(ServerPlayer player, @Nullable Entity villager, QuestHintContext context, Component fallback);
}
