package dev.selradex.mcaquests.quest.guidance;

import java.util.Locale;

/**
 * How guidance is shown: {@link #AUTO}, {@link #FOCUS} or {@link #OFF}.
 */
public enum GuidanceMode {
    AUTO,
    FOCUS,
    OFF;

    /**
     * values() returns a new array on each call; caching it avoids the copy on every lookup.
     */
    private static final GuidanceMode[] VALUES = values();

    /** The mode at an ordinal, falling back to {@link #AUTO}. */
    public static GuidanceMode byOrdinal(int ordinal) {
        // Negative or out-of-range ordinals become AUTO instead of throwing. Reordering the
        // constants changes which mode a given ordinal maps to.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : AUTO;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The mode behind an id, falling back to {@link #AUTO}. */
    public static GuidanceMode byId(String id) {
        for (GuidanceMode mode : VALUES) {
            if (mode.id().equals(id)) return mode;
        }
        // Unknown ids, including differently cased ones, fall back to AUTO.
        return AUTO;
    }
}
