package dev.selradex.mcaquests.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on the Forge event bus when new quest-completion receipts of a player were saved and can
 * be read through the API.
 */
public class QuestCompletionReceiptReadyEvent extends Event {
    private final ServerPlayer player;

    public QuestCompletionReceiptReadyEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
