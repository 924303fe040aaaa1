package dev.selradex.mcaquests.quest.guidance;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Automatic choice of which active quest to guide, with a rule that keeps the choice from
 * flapping between quests.
 *
 * <p>Candidates are ranked by {@link Tier}; a lower ordinal is stronger. The quest already
 * held keeps its place unless a strictly stronger one is offered and either the held quest
 * has nothing useful left, the offered one is {@code URGENT}, or the held one has been kept
 * for at least {@link #DWELL_TICKS}.
 */
public final class AutoFocus {
    private AutoFocus() {}

    /** How strongly a quest calls for attention; lower ordinals win. */
    public enum Tier {
        /** Needs attention at once. */
        URGENT("mcaquests.guide.auto.urgent"),
        /** An objective has just advanced. */
        JUST_ADVANCED("mcaquests.guide.auto.advanced"),
        /** Ready to act on here. */
        READY_HERE("mcaquests.guide.auto.ready"),
        /** Work lies nearby. */
        NEARBY("mcaquests.guide.auto.nearby"),
        /** Only a place remains to be reached. */
        ACTIONABLE_PLACE("mcaquests.guide.auto.next"),
        /** An objective can be attempted as things stand. */
        ACTIONABLE("mcaquests.guide.auto.next"),
        /** Waiting on something outside the player's hands. */
        WAITING("mcaquests.guide.auto.waiting"),
        /** Blocked; ranked below everything else. */
        STUCK("mcaquests.guide.auto.waiting"),
        ;

        private final String reasonKey;

        Tier(final String reasonKey) {
            this.reasonKey = reasonKey;
        }

        /** The line shown above the guidance while automatic. */
        public String reasonKey() {
            return reasonKey;
        }

        /** Whether this tier gives the player something to do. */
        boolean useful() {
            // WAITING and STUCK are the only tiers that are not useful. A tier inserted before
            // WAITING becomes useful.
            return ordinal() < WAITING.ordinal();
        }
    }

    /** A quest, reduced to what the decision weighs. */
    public record Candidate(String key, Tier tier) {
    }

    /** The decision: which candidate to hold, and whether that differs from the previous pick. */
    public record Choice(int index, boolean switched) {
    }

    /**
     * How long the previous choice must have been held before a strictly stronger quest
     * may take its place.
     */
    public static final long DWELL_TICKS = 100L;

    /**
     * Choose the quest to guide from {@code candidates}. The previous pick holds unless
     * another has <b>more</b> strength and the previous pick is useless, the other is
     * urgent, or the previous pick has been held since {@code previousSince} for at least
     * {@link #DWELL_TICKS}.
     *
     * @param now            the current tick, in the same units as {@code previousSince}.
     * @param previousSince  when the previous pick was taken up.
     */
    public static Choice choose(final List<Candidate> candidates, @Nullable final String previousKey,
                                final long previousSince, final long now) {
        if (candidates.isEmpty()) {
            // Index -1 means no pick. It counts as switched only if something was held.
            return new Choice(-1, previousKey != null);
        }
        int best = 0;
        int previous = -1;
        for (int i = 0; i < candidates.size(); i++) {
            final Candidate candidate = candidates.get(i);
            // Strict comparison, so within a tier the earliest candidate wins.
            if (candidate.tier().ordinal() < candidates.get(best).tier().ordinal()) {
                best = i;
            }
            // A null previousKey matches nothing, which leads to taking the strongest.
            if (candidate.key().equals(previousKey)) {
                previous = i;
            }
        }
        if (previous < 0) {
            // Nothing held, or the held quest is gone: take the strongest.
            return new Choice(best, true);
        }
        final Tier held = candidates.get(previous).tier();
        final Tier offered = candidates.get(best).tier();
        // An equal or weaker offer never displaces the held quest, however long it has been held.
        if (offered.ordinal() >= held.ordinal()) {
            return new Choice(previous, false);
        }
        // Strictly stronger. Switch if the held quest offers nothing useful, the offered one
        // is urgent, or the held one has been kept long enough.
        final boolean heldIsUseless = !held.useful() && offered.useful();
        final boolean urgent = offered == Tier.URGENT;
        // Held since tick 1000: at 1099 it stays, at 1100 it may switch.
        final boolean dwelt = now - previousSince >= DWELL_TICKS;
        return heldIsUseless || urgent || dwelt ? new Choice(best, true) : new Choice(previous, false);
    }
}
