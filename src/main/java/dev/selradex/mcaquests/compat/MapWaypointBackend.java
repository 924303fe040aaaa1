package dev.selradex.mcaquests.compat;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A client-local backend that presents guidance on a map.
 */
public interface MapWaypointBackend {
    String id();

    Optional<String> modVersion();

    MapBackendCapabilities capabilities();

    boolean isUsable();

    /** Keys this mod currently owns. */
    Set<String> appliedKeys();

    MapMutationResult apply(WaypointSpec waypoint);

    MapMutationResult withdraw(String key);

    /** Removes every automatic waypoint this mod owns. */
    void clearAutomatic(ClearCause cause);

    MapMutationResult pin(WaypointSpec waypoint);

    /**
     * Whether {@link #pin} can currently create a visible result, taking the current dimension
     * into account for backends limited to it.
     */
    default MapActionAvailability pinAvailability(WaypointSpec waypoint, ResourceKey<Level> currentDimension) {
        // Checks run in this order, so a backend without pins reports unsupported_pins even when
        // no session exists.
        if (!isUsable() || capabilities().pins() == PinSupport.NONE) {
            return MapActionAvailability.unavailable("unsupported_pins");
        }
        // A null dimension is taken to mean there is no session.
        if (currentDimension == null) {
            return MapActionAvailability.unavailable("no_session");
        }
        // Only dimension-limited backends compare dimensions; others may pin waypoints anywhere.
        if (capabilities().currentDimensionOnly() && !waypoint.dimension().equals(currentDimension)) {
            return MapActionAvailability.unavailable("other_dimension");
        }
        return MapActionAvailability.ready();
    }

    /**
     * These three navigation defaults agree only if a backend overrides them together.
     */
    default boolean supportsNavigation() {
        return false;
    }

    default MapActionAvailability navigationAvailability(WaypointSpec waypoint) {
        return MapActionAvailability.unavailable("unsupported_navigation");
    }

    default MapMutationResult navigate(WaypointSpec waypoint) {
        return MapMutationResult.UNSUPPORTED;
    }

    /** Optional backend-owned housekeeping on the client tick. */
    default void clientTick() {
    }

    /** Backend-supplied diagnostics. */
    default List<Component> details() {
        return List.of();
    }

    MapBackendStatus status();

    List<ProbeStep> probe();

    void resetEpoch();
}
