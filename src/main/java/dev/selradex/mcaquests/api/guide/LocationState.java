/*
 * How a guide's target location is known; constants round-trip by ordinal and render through
 * mcaquests.guide.location.* keys.
 */
package dev.selradex.mcaquests.api.guide;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum LocationState {
    NONE, LIVE, FIXED, APPROXIMATE, LAST_KNOWN, SEARCHING, DEFERRED, UNKNOWN,
    UNSUPPORTED, WITHHELD;

    private static final LocationState[] VALUES = values();

    public static LocationState byOrdinal(int ordinal) {
        // Out-of-range ordinals fall back to NONE, the same default ObjectiveGuide uses for a null
        // location.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : VALUES[0];
    }

    public String key() {
        return "mcaquests.guide.location." + name().toLowerCase(Locale.ROOT);
    }

    public Component label() {
        return Component.m_237115_(key());
    }
}
