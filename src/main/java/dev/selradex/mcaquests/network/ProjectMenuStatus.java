/*
 * Lists the three status values a project menu entry can report.
 */
package dev.selradex.mcaquests.network;

public enum ProjectMenuStatus {
    OFFER,
    IN_PROGRESS,
    COMPLETE
}
