package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.network.JournalArchiveEntry;

import java.util.List;

/** The journal's archive: finished quests with how often each was done. Empty until the server sends one. */
public final class ClientJournalData {
    private static volatile List<JournalArchiveEntry> archive = List.of();

    private ClientJournalData() {
    }

    public static List<JournalArchiveEntry> archive() {
        return archive;
    }

    static void set(List<JournalArchiveEntry> entries) {
        archive = List.copyOf(entries);
        ClientRevision.bump();
    }
}
