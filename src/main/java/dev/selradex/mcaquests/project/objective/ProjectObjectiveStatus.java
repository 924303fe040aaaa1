package dev.selradex.mcaquests.project.objective;

/** Where one project objective stands, for guidance and the project card. */
public enum ProjectObjectiveStatus {
    IN_PROGRESS,
    SATISFIED,
    BLOCKED,
    UNAVAILABLE,
    UNOBSERVED
}
