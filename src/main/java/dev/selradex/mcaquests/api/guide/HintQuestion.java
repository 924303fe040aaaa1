/*
 * Kinds of hint a player can ask for, each with a lowercase translation key.
 */
package dev.selradex.mcaquests.api.guide;

import java.util.Locale;

/** Quest hint categories; unknown ordinals map to NEXT. */
public enum HintQuestion {
    WHERE, WHAT, HOW, WHY_NOT, WHO, NEXT;

    private static final HintQuestion[] VALUES = values();

    public static HintQuestion byOrdinal(int ordinal) {
        // For example, ordinal 1 gives WHAT, while 9 or -1 gives NEXT.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NEXT;
    }

    public String key() {
        return "mcaquests.hint.question." + name().toLowerCase(Locale.ROOT);
    }
}
