/*
 * Remembers, just before a server player changes dimension, whether they stand at a route portal,
 * and keeps that departure per player UUID in a concurrent map. When the dimension change
 * completes, the stored departure is taken out and, if it came from the dimension the event gives
 * as the origin, the portal pair is recorded in the player's known places together with the
 * arrival position and the arrival level's time value. onTravel writes or clears the map,
 * onArrived consumes it and onLoggedOut discards it. The whole feature is off whenever the config
 * value is false or cannot be read.
 */
package dev.selradex.mcaquests.event;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.quest.guidance.Portals;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Remembers the route portal a player leaves through and, once the player
 * arrives in the other dimension, records the portal pair in the player's
 * known places. Travel that does not start at a route portal is not
 * remembered.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class GuidanceEvents {

    /**
     * Origin dimension and portal position captured at travel time and consumed by onArrived.
     */
    private record Departure(ResourceKey<Level> from, BlockPos pos) {}

    /**
     * Holds at most one departure per player, so a newer travel replaces an older one.
     */
    private static final Map<UUID, Departure> DEPARTURES = new ConcurrentHashMap<>();

    private GuidanceEvents() {}

    /**
     * With LOWEST priority and receiveCanceled false, this runs after other listeners and is
     * skipped for cancelled travel, so only travel that still goes ahead is remembered.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void onTravel(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level) || !remember()) {
            return;
        }
        BlockPos at = player.m_20183_();
        // Three positions are tested, so the portal is found even when the player's own position
        // is not a route portal block.
        if (level.m_8055_(at).m_204336_(Portals.ROUTE_PORTALS)
                || level.m_8055_(at.m_7494_()).m_204336_(Portals.ROUTE_PORTALS)
                || level.m_8055_(at.m_7495_()).m_204336_(Portals.ROUTE_PORTALS)) {
            DEPARTURES.put(player.m_20148_(), new Departure(level.m_46472_(), at.m_7949_()));
        } else {
            // Travel from anywhere else clears an older departure, so a stale portal cannot be
            // paired with this arrival.
            DEPARTURES.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onArrived(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The departure is removed before the checks, so it is used at most once even when it is
        // rejected.
        Departure departure = DEPARTURES.remove(player.m_20148_());
        if (departure == null || !departure.from().equals(event.getFrom()) || !remember()) {
            return;
        }
        QuestCapabilities.get(player).ifPresent(data ->
                data.knownPlaces().recordPortal(departure.from().m_135782_(), departure.pos(),
                        event.getTo().m_135782_(), player.m_20183_(), player.m_9236_().m_46467_()));
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Discards a departure whose travel never completed before logout.
        DEPARTURES.remove(event.getEntity().m_20148_());
    }

    /**
     * Any RuntimeException while reading the config turns remembering off instead of failing the
     * event.
     */
    private static boolean remember() {
        try {
            return McaQuestsConfig.COMMON.guidanceRememberWhereabouts.get();
        } catch (RuntimeException notLoadedYet) {
            return false;
        }
    }
}
