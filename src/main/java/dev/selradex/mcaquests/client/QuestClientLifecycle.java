package dev.selradex.mcaquests.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Registered only on the client distribution, so a dedicated server never subscribes this handler
 * or loads client highlight state.
 */
@EventBusSubscriber(modid = "mcaquests", value = Dist.CLIENT)
public final class QuestClientLifecycle {
    private QuestClientLifecycle() {
    }

    /**
     * Clear cached highlights when the player leaves a world or server so no
     * stale glowing villagers remain for the next session.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientQuestHighlights.clear();
    }
}
