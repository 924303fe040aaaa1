package dev.selradex.mcaquests.client.map;

import dev.selradex.mcaquests.compat.MapWaypointBackend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The map mods' waypoint backends, registered by their compat code on the client. */
public final class ClientMapWaypointRegistry {
    private static final List<MapWaypointBackend> BACKENDS = new CopyOnWriteArrayList<>();

    private ClientMapWaypointRegistry() {
    }

    public static void register(MapWaypointBackend backend) {
        BACKENDS.add(backend);
    }

    public static List<MapWaypointBackend> backends() {
        return List.copyOf(BACKENDS);
    }

    public static boolean isEmpty() {
        return BACKENDS.isEmpty();
    }
}
