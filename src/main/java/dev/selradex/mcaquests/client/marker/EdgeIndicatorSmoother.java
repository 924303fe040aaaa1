package dev.selradex.mcaquests.client.marker;

/**
 * Renders the <em>direction</em> of an offscreen target as a unit vector that turns smoothly.
 *
 * <p>The direction stays frame-rate-independent because its low-pass filter decays over wall
 * seconds. Decaying the normalized vector rather than its angle avoids the +PI/-PI wraparound
 * discontinuity at the rear of the compass.
 */
public final class EdgeIndicatorSmoother {
    /** A stalled frame must not make the heading leap across the whole arc. */
    private static final double MAX_DT = 0.1D;
    /** Below this squared length a damped vector is treated as zero. */
    private static final double EPS = 1.0E-8D;

    /**
     * A unit vector once primed; zero after reset.
     */
    private double x;
    private double y;
    private boolean primed;

    /**
     * Steers the displayed heading toward {@code (rawX, rawY)} over {@code dtSeconds} wall time.
     *
     * <p>Non-finite input leaves the heading untouched. Before the first heading is stored, or when
     * {@code tauSeconds} is not positive, the raw heading is {@link #snap snapped} to directly.
     */
    public boolean update(double rawX, double rawY, double dtSeconds, double tauSeconds) {
        if (!Double.isFinite(rawX) || !Double.isFinite(rawY)) {
            // Returns whether a heading is stored, not whether this input moved it.
            return this.primed;
        }
        if (!this.primed || tauSeconds <= 0.0D) {
            return snap(rawX, rawY);
        }
        // Clamped to [0, MAX_DT]: a negative dt would make alpha negative and push the heading
        // away from the target, and a long stall turns at most 0.1 s worth.
        double dt = Math.max(0.0D, Math.min(dtSeconds, MAX_DT));
        // Fraction of the gap closed this frame; e.g. dt 0.1 s and tau 0.1 s give 1 - e^-1, about
        // 0.63.
        double alpha = 1.0D - Math.exp(-dt / tauSeconds);
        double desiredX = this.x * (1.0D - alpha) + rawX * alpha;
        double desiredY = this.y * (1.0D - alpha) + rawY * alpha;
        if (desiredX * desiredX + desiredY * desiredY < EPS) {
            // The two headings are near-exact opposites, so the damped vector has all but vanished
            // and renormalizing it would invent a direction out of rounding error. Commit to the raw
            // heading and let the damping resume once there is an angle to turn through.
            desiredX = rawX;
            desiredY = rawY;
        }
        return store(desiredX, desiredY);
    }

    /**
     * Zero-length or non-finite input leaves the stored heading as it was.
     */
    public boolean snap(double rawX, double rawY) {
        return store(rawX, rawY);
    }

    public void reset() {
        this.x = 0.0D;
        this.y = 0.0D;
        this.primed = false;
    }

    public boolean primed() {
        return this.primed;
    }

    public double x() {
        return this.x;
    }

    public double y() {
        return this.y;
    }

    private boolean store(double vx, double vy) {
        double len = Math.sqrt(vx * vx + vy * vy);
        if (!Double.isFinite(len) || len < 1.0E-9D) {
            // No usable direction. Keep whatever was last good.
            return this.primed;
        }
        this.x = vx / len;
        this.y = vy / len;
        this.primed = true;
        return true;
    }
}
