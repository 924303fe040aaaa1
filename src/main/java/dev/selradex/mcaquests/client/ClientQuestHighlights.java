/*
 * Holds the villager UUIDs to highlight on the client as one immutable snapshot, swapped whole
 * through a volatile field so readers never see a partial update.
 */
package dev.selradex.mcaquests.client;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public final class ClientQuestHighlights {
    private static volatile Set<UUID> highlighted = Set.of();

    private ClientQuestHighlights() {
    }

    public static void update(Collection<UUID> villagers) {
        // Copies the input, so later changes by the caller have no effect here.
        highlighted = Set.copyOf(villagers);
    }

    public static boolean contains(UUID villagerUuid) {
        return highlighted.contains(villagerUuid);
    }

    public static void clear() {
        highlighted = Set.of();
    }
}
