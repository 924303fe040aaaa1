package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.project.ProjectLogEntry;

import java.util.List;

/** The projects the player takes part in, as the last project log sync gave them. */
public final class ClientProjectData {
    private static volatile List<ProjectLogEntry> projects = List.of();

    private ClientProjectData() {
    }

    public static List<ProjectLogEntry> projects() {
        return projects;
    }

    static void set(List<ProjectLogEntry> entries) {
        projects = List.copyOf(entries);
        ClientRevision.bump();
    }
}
