package dev.selradex.mcaquests.compat;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * A villager's standing career.
 *
 * <p>The career sets are kept apart: the current vocation, the careers ever
 * practised, and the acquired careers. The collections are copied here, so
 * this is a snapshot, not a view that changes under the caller.
 */
public record TownsteadCareerView(Optional<String> primaryVocation,
                                  Set<String> careerHistory,
                                  Set<String> acquiredCareers,
                                  Set<ResourceLocation> learnedSkills,
                                  long lastVocationChangeDay,
                                  List<TownsteadCareerProgressView> progress) {

    public TownsteadCareerView {
        // A null Optional becomes empty so knows() can map over it without a null check.
        primaryVocation = primaryVocation == null ? Optional.empty() : primaryVocation;
        // Set.copyOf and List.copyOf throw on a null collection or a null element, so callers must
        // pass non-null collections without nulls. The copies are unmodifiable.
        careerHistory = Set.copyOf(careerHistory);
        acquiredCareers = Set.copyOf(acquiredCareers);
        learnedSkills = Set.copyOf(learnedSkills);
        progress = List.copyOf(progress);
    }

    /** Progress in one career, if it has any recorded. */
    public Optional<TownsteadCareerProgressView> progressIn(String careerId) {
        for (TownsteadCareerProgressView entry : progress) {
            // A null careerId returns empty rather than throwing, because entry ids are never
            // null. If ids repeat, the first matching entry wins.
            if (entry.careerId().equals(careerId)) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }

    /** True if the villager has any claim on this career at all. */
    public boolean knows(String careerId) {
        return primaryVocation.map(careerId::equals).orElse(false)
                || careerHistory.contains(careerId)
                || acquiredCareers.contains(careerId);
    }
}
