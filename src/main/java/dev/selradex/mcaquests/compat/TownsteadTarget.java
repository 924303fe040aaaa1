package dev.selradex.mcaquests.compat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

/** Whom a Townstead objective or reward is about. */
public enum TownsteadTarget {
    /** The villager bound to the objective, by default the quest giver. */
    BOUND,
    /** The quest giver. */
    GIVER,
    /** The villager the quest is handed in to. */
    RECIPIENT,
    /** Any resident of the accepted village. */
    VILLAGE_ANY;

    /** Ids are the lowercase constant names. */
    public static final Codec<TownsteadTarget> CODEC = Codec.STRING.comapFlatMap(name -> {
        for (TownsteadTarget target : values()) {
            if (target.id().equals(name)) {
                return DataResult.success(target);
            }
        }
        return DataResult.error(() -> "unknown townstead target '" + name
                + "' (expected bound, giver, recipient or village_any)");
    }, TownsteadTarget::id);

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
