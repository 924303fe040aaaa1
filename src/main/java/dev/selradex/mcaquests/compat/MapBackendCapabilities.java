package dev.selradex.mcaquests.compat;

/** What a map backend reports it can do. */
public record MapBackendCapabilities(boolean automaticWaypoints, PinSupport pins, boolean currentDimensionOnly) {
}
