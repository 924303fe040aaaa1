package dev.selradex.mcaquests.compat;

import java.util.List;

/** A profession's tier track; {@code progressive} is false for the {@link #none} stand-in of a missing track. */
public record TownsteadProfessionTrackView(String professionId, List<Integer> tierThresholds, int maxTier, int maxXp,
                                           int dailyXpCap, boolean progressive) {

    public static TownsteadProfessionTrackView none(String professionId) {
        return new TownsteadProfessionTrackView(professionId, List.of(), 0, 0, 0, false);
    }

    public boolean supportsTier(int tier) {
        return progressive && tier >= 1 && tier <= maxTier;
    }
}
