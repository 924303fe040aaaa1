package dev.selradex.mcaquests.compat;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

/** One registered profession. */
public record TownsteadProfessionDefView(String id,
                                         Component displayName,
                                         List<String> aliases,
                                         List<String> levelNames,
                                         boolean hidden,
                                         Optional<TownsteadProfessionTrackView> track) {

    public TownsteadProfessionDefView {
        // The copies are unmodifiable. A null list or a null element throws here.
        aliases = List.copyOf(aliases);
        levelNames = List.copyOf(levelNames);
        track = track == null ? Optional.empty() : track;
    }

    /**
     * The name for a professional rank, or empty where none was given.
     *
     * <p>Rank numbers are 1-based; a number outside the list, or a blank
     * name, reads as "no name".
     */
    public Optional<String> rankName(int rank) {
        // For example, with levelNames ["Novice", "Expert"], rank 1 gives "Novice", while rank 0
        // or 3 gives empty.
        if (rank < 1 || rank > levelNames.size()) return Optional.empty();
        String name = levelNames.get(rank - 1);
        return name.isBlank() ? Optional.empty() : Optional.of(name);
    }

    /** True when `careerId` answers to this profession under any of its names. */
    public boolean answersTo(String careerId) {
        // The match is exact and case-sensitive, with no namespace handling.
        return id.equals(careerId) || aliases.contains(careerId);
    }
}
