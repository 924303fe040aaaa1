/*
 * Each verb maps to a lowercase translation key and label; for example, CRAFT gives
 * mcaquests.guide.verb.craft.
 */
package dev.selradex.mcaquests.api.guide;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** Action verbs shown in objective guides. */
public enum GuideVerb {
    DO, TALK, DELIVER, SHOW, GATHER, CRAFT, FISH, USE, INTERACT, BREAK, PLACE,
    BUILD, TRADE, TRAVEL, ENTER, REACH, DEFEND, PROTECT, ESCORT, DEFEAT, TEND,
    CURE, FIND, BREED, TAME, REST, WAIT, HELP, DONATE, RETURN, SEARCH, INSPECT,
    PAUSED;

    private static final GuideVerb[] VALUES = values();

    public static GuideVerb byOrdinal(int ordinal) {
        // Ordinals outside 0..32 decode as DO; new verbs must be appended so that existing
        // ordinals keep their meaning.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : VALUES[0];
    }

    public String key() {
        return "mcaquests.guide.verb." + name().toLowerCase(Locale.ROOT);
    }

    public Component label() {
        return Component.m_237115_(key());
    }
}
