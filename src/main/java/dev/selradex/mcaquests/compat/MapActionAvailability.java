package dev.selradex.mcaquests.compat;

import javax.annotation.Nullable;

/** Whether a map action can run now; {@code reasonId} says why not, null when it can. */
public record MapActionAvailability(@Nullable String reasonId) {
    private static final MapActionAvailability READY = new MapActionAvailability(null);

    public static MapActionAvailability ready() {
        return READY;
    }

    public static MapActionAvailability unavailable(String reasonId) {
        return new MapActionAvailability(reasonId);
    }

    public boolean isReady() {
        return reasonId == null;
    }
}
