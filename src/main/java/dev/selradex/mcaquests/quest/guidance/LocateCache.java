package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

/**
 * The state of the search for an objective's place, per progress slot, while a locate has not
 * settled. Held weakly: a slot that is dropped takes its search with it.
 */
public final class LocateCache {
    /** How a search for a place stands. FOUND is settled and never pending. */
    public enum State { SEARCHING, DEFERRED, FAILED, MISSED, UNSUPPORTED, FOUND }

    private static final Map<ObjectiveProgress, State> PENDING = Collections.synchronizedMap(new WeakHashMap<>());

    private LocateCache() {}

    /** The unsettled search for this slot's place, if one is under way or has given up. */
    public static Optional<State> pending(ObjectiveProgress progress) {
        return Optional.ofNullable(PENDING.get(progress));
    }

    /** Records how the search for this slot's place stands; null or FOUND settles it. */
    public static void mark(ObjectiveProgress progress, @Nullable State state) {
        if (state == null || state == State.FOUND) {
            PENDING.remove(progress);
        } else {
            PENDING.put(progress, state);
        }
    }
}
