/*
 * Event object for a quest offer being declined; it passes the player, the villager entity and the
 * declined definition unchanged to QuestEvent.
 */
package dev.selradex.mcaquests.api.event;

import dev.selradex.mcaquests.quest.QuestDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Fired when a player declines an offered quest. */
public class QuestDeclinedEvent extends QuestEvent {
    public QuestDeclinedEvent(ServerPlayer player, Entity villager, QuestDefinition definition) {
        super(player, villager, definition);
    }
}
