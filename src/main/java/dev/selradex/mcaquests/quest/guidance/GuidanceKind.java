package dev.selradex.mcaquests.quest.guidance;

/**
 * The kinds of thing a guidance line can point at. Looked up by ordinal — append only.
 */
public enum GuidanceKind {
    VILLAGER,
    HOME,
    WORKSTATION,
    VILLAGE,
    STRUCTURE,
    BIOME,
    PORTAL,
    LOCATION,
    INSTRUCTION;

    private static final GuidanceKind[] VALUES = values();

    /**
     * Unknown ordinals fall back to LOCATION instead of throwing.
     */
    public static GuidanceKind byOrdinal(final int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : LOCATION;
    }
}
