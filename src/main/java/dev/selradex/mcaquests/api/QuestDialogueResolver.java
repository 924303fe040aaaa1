package dev.selradex.mcaquests.api;

import dev.selradex.mcaquests.quest.QuestDefinition;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Supplies dynamic dialogue lines for data-authored dialogue nodes.
 */
@FunctionalInterface
public interface QuestDialogueResolver {
    /**
     * @param nodeKey  the authored node translation key
     * @param fallback the line that would otherwise be used
     * @return a replacement line, or null to keep the fallback
     */
    @Nullable
    Component resolve(ServerPlayer player, @Nullable Entity villager, QuestDefinition quest,
                      String nodeKey, Component fallback);
}
