/*
 * A client-side registry of map waypoint backends that keeps the guided task's spatial target as
 * their automatic waypoint. At the end of each client tick it builds the wanted waypoint from the
 * primary task, withdraws each applied key that differs, and applies the wanted one where it is
 * missing. Turning mapWaypoints off clears the automatic waypoints of backends that still hold
 * any. Backends that report not usable are skipped in every step.
 */
package dev.selradex.mcaquests.client.map;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.client.ClientGuidanceData;
import dev.selradex.mcaquests.compat.ClearCause;
import dev.selradex.mcaquests.compat.MapWaypointBackend;
import dev.selradex.mcaquests.compat.WaypointSpec;
import dev.selradex.mcaquests.quest.guidance.TaskGuide;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The map mods' waypoint backends, registered by their compat code on the client. While
 * {@code mapWaypoints} is on, the guided task's target is kept as each usable backend's one
 * automatic waypoint; it is withdrawn when the guidance moves on, and all are cleared on logout.
 */
@Mod.EventBusSubscriber(modid = "mcaquests", value = Dist.CLIENT)
public final class ClientMapWaypointRegistry {
    /**
     * A copy-on-write list lets register() run while a tick is iterating, without a
     * ConcurrentModificationException.
     */
    private static final List<MapWaypointBackend> BACKENDS = new CopyOnWriteArrayList<>();

    private ClientMapWaypointRegistry() {
    }

    public static void register(MapWaypointBackend backend) {
        BACKENDS.add(backend);
    }

    public static List<MapWaypointBackend> backends() {
        // Callers get an unmodifiable snapshot, so they cannot add to or remove from the registry.
        return List.copyOf(BACKENDS);
    }

    public static boolean isEmpty() {
        return BACKENDS.isEmpty();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        boolean on = McaQuestsConfig.CLIENT.mapWaypoints.get();
        // The waypoint key is the guidance instance key, so a change of guided instance changes
        // the key and replaces the waypoint.
        Optional<WaypointSpec> wanted = on ? ClientGuidanceData.primaryTask().flatMap(TaskGuide::spatial)
                .map(g -> new WaypointSpec(g.instanceKey(), g.target().label(), g.target().dimension(), g.target().pos()))
                : Optional.empty();
        for (MapWaypointBackend backend : BACKENDS) {
            if (!backend.isUsable()) {
                continue;
            }
            if (!on) {
                // Clearing happens only while a backend still holds keys, so it runs once after
                // switching off rather than every tick.
                if (!backend.appliedKeys().isEmpty()) {
                    backend.clearAutomatic(ClearCause.DISABLED);
                }
                continue;
            }
            for (String key : backend.appliedKeys()) {
                // A key is withdrawn when it differs from the wanted key, or when nothing is
                // wanted.
                if (wanted.map(w -> !w.key().equals(key)).orElse(true)) {
                    backend.withdraw(key);
                }
            }
            // The waypoint is applied only when it is not already applied, so an unchanged target
            // costs no backend call.
            wanted.filter(w -> !backend.appliedKeys().contains(w.key())).ifPresent(backend::apply);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        BACKENDS.stream().filter(MapWaypointBackend::isUsable).forEach(b -> b.clearAutomatic(ClearCause.LOGOUT));
    }
}
