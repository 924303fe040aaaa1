/*
 * What objective progress counts; each unit has a lowercase translation key and label, for example
 * CLUES gives mcaquests.guide.unit.clues.
 */
package dev.selradex.mcaquests.api.guide;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** Progress units; sent over the network by ordinal. */
public enum ProgressUnit {
    STEPS, ITEMS, PEOPLE, PLACEMENTS, BLOCKS, DEFEATS, SECONDS, SHIFTS, XP,
    TIERS, POINTS, TRADES, ANIMALS, BOUNTIES, BUILDINGS, RESIDENTS, VISITS,
    WORK, CONVERSATIONS, CHECKPOINTS, CLUES;

    private static final ProgressUnit[] VALUES = values();

    public static ProgressUnit byOrdinal(int ordinal) {
        // Valid ordinals are 0..20; anything else becomes STEPS, ObjectiveGuide's null default, so
        // new units must be appended to keep existing ordinals valid.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : VALUES[0];
    }

    public String key() {
        return "mcaquests.guide.unit." + name().toLowerCase(Locale.ROOT);
    }

    public Component label() {
        return Component.m_237115_(key());
    }
}
