/*
 * Roles a guidance target can play; they round-trip by ordinal through byOrdinal and render
 * through mcaquests.guide.role.* translation keys.
 */
package dev.selradex.mcaquests.api.guide;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** Role of a guidance target within an objective guide. */
public enum TargetRole {
    ACTION_TARGET, TRAVEL_LEG, FINAL_SUBJECT, APPROACH, SUGGESTED_SOURCE, SEARCH_REGION, SUCCESS_REGION;

    private static final TargetRole[] VALUES = values();

    public static TargetRole byOrdinal(int ordinal) {
        // Ordinals outside 0..6 become ACTION_TARGET, which is also ObjectiveGuide's default for a
        // null role.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : VALUES[0];
    }

    public String key() {
        return "mcaquests.guide.role." + name().toLowerCase(Locale.ROOT);
    }

    public Component label() {
        return Component.m_237115_(key());
    }
}
