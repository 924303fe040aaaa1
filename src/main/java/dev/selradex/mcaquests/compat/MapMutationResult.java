package dev.selradex.mcaquests.compat;

public enum MapMutationResult {
    /** A change was made. */
    APPLIED,
    /**
     * The effect is already the intended one — e.g. withdrawing a waypoint that is already gone.
     * The map did not change.
     */
    UNCHANGED,
    /**
     * The remaining outcomes, none of which reports a change.
     */
    RETRY_LATER, SKIPPED_OTHER_DIMENSION, UNSUPPORTED, FAILED
}
