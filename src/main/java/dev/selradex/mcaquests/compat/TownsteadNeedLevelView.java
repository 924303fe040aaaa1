package dev.selradex.mcaquests.compat;

import java.util.Locale;
import java.util.Optional;

/**
 * One survival need: its value, bounds, band and whether it is in crisis.
 */
public record TownsteadNeedLevelView(String needId,
                                     int value,
                                     int min,
                                     int max,
                                     int neutral,
                                     String band,
                                     boolean crisis,
                                     boolean enabled) {

    public static final String HUNGER = "townstead:hunger";
    public static final String THIRST = "townstead:thirst";
    public static final String ENERGY = "townstead:energy";
    public static final String TEMPERATURE = "townstead:temperature";

    public TownsteadNeedLevelView {
        needId = needId == null ? "" : needId;
        // The band is lower-cased with Locale.ROOT for locale-independent comparison. A null id or
        // band becomes "".
        band = band == null ? "" : band.toLowerCase(Locale.ROOT);
    }

    /**
     * How far through its range the value is, 0 at {@code min} and 1 at
     * {@code max}, clamped; 0 when the range is empty.
     */
    public double fraction() {
        int range = max - min;
        // Double division avoids integer truncation, and range <= 0 avoids dividing by zero. For
        // example, min 0, max 100, value 25 gives 0.25, while value 130 clamps to 1.0.
        return range <= 0 ? 0.0 : Math.max(0.0, Math.min(1.0, (value - min) / (double) range));
    }

    /**
     * The namespaced need id for a raw name, or empty when blank.
     *
     * <p>Bare names get the {@code townstead:} namespace; {@code fatigue} and
     * {@code rest} map to energy.
     */
    public static Optional<String> canonicalNeed(String raw) {
        if (raw == null || raw.isBlank()) return Optional.empty();
        // For example, " Rest " becomes "townstead:energy", "Hunger" becomes "townstead:hunger",
        // and "othermod:hunger" is kept as is. Ids that already have a namespace skip the aliases,
        // so "townstead:rest" stays unmapped.
        String id = raw.trim().toLowerCase(Locale.ROOT);
        if (id.indexOf(':') < 0) {
            id = switch (id) {
                case "fatigue", "rest" -> ENERGY;
                default -> "townstead:" + id;
            };
        }
        return Optional.of(id);
    }
}
