package dev.selradex.mcaquests.api.guide;

/** Freshness of observed guide data; sent by ordinal. */
public enum ObservationQuality {
    CURRENT, CACHED, AGED, UNKNOWN;

    private static final ObservationQuality[] VALUES = values();

    public static ObservationQuality byOrdinal(int ordinal) {
        // Unknown ordinals decode as UNKNOWN, the default ObjectiveGuide uses for null. New
        // constants must go at the end.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : UNKNOWN;
    }
}
