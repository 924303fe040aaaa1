/*
 * Describes a target area and tests positions against it. of builds one from a frozen location and
 * picks the distance metric from the anchor type. evaluateBlock and evaluatePoint compare the
 * squared distance with the squared radius, and a dimension mismatch is reported before any
 * distance is computed. Each returns an Evaluation with the verdict, the squared distance and,
 * when outside, how many whole blocks short the position is.
 */
package dev.selradex.mcaquests.quest.target;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * The runtime form of an area-satisfied objective: the dimension, the center, the radius that counts
 * as success and the metric distances are measured with.
 */
public record ObjectiveArea(
        ResourceLocation dimension,
        LocationAnchor.Type anchorType,
        FrozenLocation.Provenance provenance,
        OptionalInt villageId,
        BlockPos center,
        int radius,
        Metric metric,
        boolean approximate) {

    /** HORIZONTAL ignores height; SPHERE measures full 3D distance. */
    public enum Metric {HORIZONTAL, SPHERE}

    public ObjectiveArea {
        // A negative radius becomes 0, so only a distance of exactly zero counts as inside.
        radius = Math.max(0, radius);
    }

    public static Metric metricFor(LocationAnchor.Type type) {
        return switch (type) {
            // Village anchors ignore height, so a position above or below the village center can
            // still be inside.
            case HOME_VILLAGE, NEAREST_VILLAGE, NEAREST_OTHER_VILLAGE -> Metric.HORIZONTAL;
            case GIVER_POS, VILLAGER, WORKSTATION, BED, COORDS, TOWNSTEAD_BUILDING -> Metric.SPHERE;
        };
    }

    public static ObjectiveArea of(LocationAnchor.Type anchorType, FrozenLocation frozen, int radius) {
        return new ObjectiveArea(frozen.dimension(), anchorType, frozen.effectiveProvenance(anchorType),
                frozen.villageId(), frozen.pos(), radius, metricFor(anchorType), frozen.approximate());
    }

    public enum Verdict {INSIDE, OUTSIDE, WRONG_DIMENSION}

    /** WRONG_DIMENSION carries no meaningful distance. */
    public record Evaluation(Verdict verdict, long distanceSquared, int blocksOutside) {
        public boolean inside() {
            return verdict == Verdict.INSIDE;
        }
    }

    public Evaluation evaluateBlock(ResourceLocation dim, BlockPos pos) {
        if (!dimension.equals(dim)) {
            // -1 marks the distance as meaningless, and blocksOutside is 0.
            return new Evaluation(Verdict.WRONG_DIMENSION, -1L, 0);
        }
        // Differences are taken as long so squaring large coordinates cannot overflow int; with
        // HORIZONTAL, dy stays 0.
        long dx = (long) pos.m_123341_() - center.m_123341_();
        long dy = metric == Metric.SPHERE ? (long) pos.m_123342_() - center.m_123342_() : 0L;
        long dz = (long) pos.m_123343_() - center.m_123343_();
        return judge(dx * dx + dy * dy + dz * dz);
    }

    /** Measures from the middle of the center block to the given point. */
    public Evaluation evaluatePoint(ResourceLocation dim, double x, double y, double z) {
        if (!dimension.equals(dim)) {
            return new Evaluation(Verdict.WRONG_DIMENSION, -1L, 0);
        }
        // The center is shifted by 0.5 to the block's middle: center x 10 and point x 13.5 give dx
        // -3, so 9 toward the square.
        double dx = center.m_123341_() + 0.5 - x;
        double dy = metric == Metric.SPHERE ? center.m_123342_() + 0.5 - y : 0.0;
        double dz = center.m_123343_() + 0.5 - z;
        double squared = dx * dx + dy * dy + dz * dz;
        double limit = (double) radius * radius;
        if (squared <= limit) {
            // Flooring when inside and ceiling when outside keep the reported squared distance on
            // the same side of radius squared as the verdict; the min caps huge values at
            // Long.MAX_VALUE.
            return new Evaluation(Verdict.INSIDE, (long) Math.floor(squared), 0);
        }
        return new Evaluation(Verdict.OUTSIDE,
                (long) Math.min(Long.MAX_VALUE, Math.ceil(squared)),
                Math.max(1, (int) Math.ceil(Math.sqrt(squared) - radius)));
    }

    private Evaluation judge(long squared) {
        // The radius is widened to long before squaring so a large radius cannot overflow.
        long limit = (long) radius * radius;
        if (squared <= limit) {
            return new Evaluation(Verdict.INSIDE, squared, 0);
        }
        // blocksOutside is the distance past the radius rounded up, at least 1: radius 5 and
        // squared 40 give sqrt 6.32, minus 5 is 1.32, so 2.
        return new Evaluation(Verdict.OUTSIDE, squared,
                Math.max(1, (int) Math.ceil(Math.sqrt(squared) - radius)));
    }
}
