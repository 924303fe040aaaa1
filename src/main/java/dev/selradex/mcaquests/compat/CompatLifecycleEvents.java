/*
 * Ties the Townstead bridge to the server lifecycle. On start it binds the bridge, starts the API
 * event listener only when the API-backed bridge bound, and takes a first settings reading. During
 * play it reconciles settings periodically, and on stop it resets both. refreshOpenViews resends
 * quest and project logs to every online player.
 */
package dev.selradex.mcaquests.compat;

import dev.selradex.mcaquests.compat.townstead.v1.ApiEvents;
import dev.selradex.mcaquests.project.ProjectManager;
import dev.selradex.mcaquests.quest.QuestManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Binds the Townstead bridge for each server, keeps its settings current, and lets go when the server stops. */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class CompatLifecycleEvents {

    private CompatLifecycleEvents() {}

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        if (TownsteadBridge.Holder.bind().isAvailable()) {
            ApiEvents.listen();
        }
        TownsteadFeatureAvailability.refresh(event.getServer());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only at the end of a tick, and only when the server's counter is a multiple of
        // RECONCILE_TICKS.
        if (event.phase == TickEvent.Phase.END
                && event.getServer().m_129921_() % TownsteadFeatureAvailability.RECONCILE_TICKS == 0) {
            TownsteadFeatureAvailability.reconcile(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Resetting to the absent bridge means a later server start must bind again instead of
        // reusing this one's probe.
        TownsteadBridge.Holder.unbind();
        TownsteadFeatureAvailability.clear();
    }

    /** Re-sends every online player's quest and project logs, so open screens show what Townstead now allows. */
    static void refreshOpenViews(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            QuestManager.syncLog(player);
            ProjectManager.sendLog(player);
        }
    }
}
