/*
 * Ways of counting objective progress; each kind maps to a translation key such as
 * mcaquests.guide.kind.maintained and a label, and is restored from its ordinal.
 */
package dev.selradex.mcaquests.api.guide;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** How objective progress is counted. */
public enum ProgressKind {
    ACCUMULATED, POSSESSION, MAINTAINED, INTERVAL, SHARED, ONCE;

    private static final ProgressKind[] VALUES = values();

    public static ProgressKind byOrdinal(int ordinal) {
        // Unknown ordinals become ACCUMULATED, matching the default ObjectiveGuide uses for a null
        // kind.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : VALUES[0];
    }

    public String key() {
        return "mcaquests.guide.kind." + name().toLowerCase(Locale.ROOT);
    }

    public Component label() {
        return Component.m_237115_(key());
    }
}
