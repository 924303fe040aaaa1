package dev.selradex.mcaquests.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered only on the client distribution, so a dedicated server never subscribes this handler
 * or loads client highlight state.
 */
@Mod.EventBusSubscriber(modid = "mcaquests", value = Dist.CLIENT)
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
