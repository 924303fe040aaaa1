/*
 * Execution states of a guided objective; each constant has a lowercase translation key and label,
 * and byOrdinal restores a constant from its ordinal.
 */
package dev.selradex.mcaquests.api.guide;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum ExecutionStatus {
    ACTIONABLE, WAITING, BLOCKED, UNAVAILABLE, PAUSED, COMPLETE, LOST;

    private static final ExecutionStatus[] VALUES = values();

    public static ExecutionStatus byOrdinal(int ordinal) {
        // Out-of-range ordinals such as -1 or 7 decode as ACTIONABLE.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : VALUES[0];
    }

    public String key() {
        return "mcaquests.guide.status." + name().toLowerCase(Locale.ROOT);
    }

    public Component label() {
        return Component.m_237115_(key());
    }
}
