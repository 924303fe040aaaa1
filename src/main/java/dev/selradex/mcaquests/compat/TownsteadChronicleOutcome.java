package dev.selradex.mcaquests.compat;

/**
 * What happened when Townstead was asked to record a chronicle entry.
 */
public enum TownsteadChronicleOutcome {
    /** The entry was recorded. */
    RECORDED,
    /** Not an error: there was no story to tell. */
    NO_STORY,
    /** Townstead failed or is absent. */
    UNAVAILABLE
}
