package dev.selradex.mcaquests.compat;

/** Why automatic waypoints are being withdrawn wholesale. */
public enum ClearCause {
    /**
     * Session transitions after which every automatic waypoint is withdrawn.
     */
    LOGIN, LOGOUT, LEVEL_CHANGE, DIMENSION_CHANGE, CLONE,
    /** The feature was switched off. */
    DISABLED
}
