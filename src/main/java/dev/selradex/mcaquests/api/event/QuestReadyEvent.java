package dev.selradex.mcaquests.api.event;

import dev.selradex.mcaquests.quest.QuestDefinition;

import net.minecraft.server.level.ServerPlayer;

/** Fired when a quest becomes ready; carries no villager. */
public class QuestReadyEvent extends QuestEvent {
    public QuestReadyEvent(ServerPlayer player, QuestDefinition definition) {
        // The villager is always null here, so listeners must handle that.
        super(player, null, definition);
    }
}
