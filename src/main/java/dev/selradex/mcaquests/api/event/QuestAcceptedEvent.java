/*
 * Event object for a quest being accepted; it passes the accepting player, the villager entity and
 * the quest definition unchanged to the QuestEvent constructor.
 */
package dev.selradex.mcaquests.api.event;

import dev.selradex.mcaquests.quest.QuestDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Fired when a player accepts a quest. */
public class QuestAcceptedEvent extends QuestEvent {
    public QuestAcceptedEvent(ServerPlayer player, Entity villager, QuestDefinition definition) {
        super(player, villager, definition);
    }
}
