package dev.selradex.mcaquests.quest.objective;

/**
 * What became of one place the player tried to work.
 *
 * <p>Only {@link #CREDITED} counts toward a work objective. Every other outcome earned nothing, and
 * its reason tells why.
 */
public record WorkOutcome(Kind kind, Reason reason, int blocksOutside) {
    public enum Kind {
        /** Counted. */
        CREDITED,
        /** Nothing was counted and nothing needs to be reported. */
        IRRELEVANT,
        /** Relevant work that was not counted; the reason says why. */
        REFUSED
    }

    public enum Reason {
        NONE,
        WRONG_MATERIAL,
        /** Carries {@link #blocksOutside}, the distance outside the area. */
        OUTSIDE_AREA,
        WRONG_DIMENSION,
        ALREADY_COUNTED,
        DESTINATION_PENDING,
        DESTINATION_UNAVAILABLE,
        DEFINITION_CHANGED,
        REQUIRED_CONTENT_UNAVAILABLE,
        ACTION_CANCELED
    }

    /**
     * SATISFIED is IRRELEVANT, so work done after the objective is met earns nothing and is not
     * reported.
     */
    public static final WorkOutcome CREDITED = new WorkOutcome(Kind.CREDITED, Reason.NONE, 0);
    public static final WorkOutcome SATISFIED = new WorkOutcome(Kind.IRRELEVANT, Reason.NONE, 0);
    public static final WorkOutcome WRONG_MATERIAL =
            new WorkOutcome(Kind.IRRELEVANT, Reason.WRONG_MATERIAL, 0);

    public static WorkOutcome refused(Reason reason) {
        return new WorkOutcome(Kind.REFUSED, reason, 0);
    }

    public static WorkOutcome outside(int blocks) {
        // The distance is at least 1, so an input of 0 or a negative value is reported as 1 block.
        return new WorkOutcome(Kind.REFUSED, Reason.OUTSIDE_AREA, Math.max(1, blocks));
    }

    public boolean credited() {
        return kind == Kind.CREDITED;
    }

    public boolean refused() {
        return kind == Kind.REFUSED;
    }
}
