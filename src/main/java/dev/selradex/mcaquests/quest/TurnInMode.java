package dev.selradex.mcaquests.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

/** Who may take a finished quest back. */
public enum TurnInMode {
    /** Only the villager who gave the quest. */
    ORIGINAL_GIVER,
    /** Any villager with the giver's profession. */
    SAME_PROFESSION,
    /** Any villager. */
    ANY_VILLAGER,
    /** Any villager with one of the quest's listed professions. */
    SPECIFIED_PROFESSION,
    /** Nobody: the quest completes by itself once every objective is met. */
    SELF_COMPLETE;

    /** Ids are the lowercase constant names. */
    public static final Codec<TurnInMode> CODEC = Codec.STRING.comapFlatMap(name -> {
        for (TurnInMode mode : values()) {
            if (mode.id().equals(name)) {
                return DataResult.success(mode);
            }
        }
        return DataResult.error(() -> "unknown turn-in mode '" + name + "' (expected original_giver,"
                + " same_profession, any_villager, specified_profession or self_complete)");
    }, TurnInMode::id);

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
