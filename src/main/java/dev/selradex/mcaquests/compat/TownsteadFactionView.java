/*
 * Holds a read-only snapshot of one faction, whose constructor turns null text into empty strings
 * and null optional fields into empty optionals, while withGovernance builds a copy with only the
 * four governance fields swapped.
 */
package dev.selradex.mcaquests.compat;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * A Townstead faction as Quests reads it, plus optional governance details:
 * who leads it, its legitimacy score and band, and the succession provider.
 */
public record TownsteadFactionView(ResourceLocation id,
                                   ResourceLocation kind,
                                   String name,
                                   String status,
                                   boolean holdsLand,
                                   int memberCount,
                                   Optional<ResourceLocation> parent,
                                   Optional<UUID> head,
                                   OptionalInt legitimacy,
                                   Optional<String> band,
                                   Optional<String> provider) {

    /**
     * The listed components are normalised here so their accessors never return null; id, kind and
     * the primitive fields are stored exactly as passed.
     */
    public TownsteadFactionView {
        name = name == null ? "" : name;
        status = status == null ? "" : status;
        parent = parent == null ? Optional.empty() : parent;
        head = head == null ? Optional.empty() : head;
        legitimacy = legitimacy == null ? OptionalInt.empty() : legitimacy;
        band = band == null ? Optional.empty() : band;
        provider = provider == null ? Optional.empty() : provider;
    }

    /** The same faction, carrying the given governance details. */
    public TownsteadFactionView withGovernance(Optional<UUID> head,
                                               OptionalInt legitimacy,
                                               Optional<String> band,
                                               Optional<String> provider) {
        // Every non-governance field is copied across unchanged, and because the copy goes through
        // the compact constructor, null governance arguments also end up as empty optionals.
        return new TownsteadFactionView(id, kind, name, status, holdsLand,
                memberCount, parent, head, legitimacy,
                band, provider);
    }
}
