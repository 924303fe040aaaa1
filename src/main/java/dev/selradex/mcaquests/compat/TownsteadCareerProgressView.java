package dev.selradex.mcaquests.compat;

/**
 * One tier track as the villager shows it: how much was done and how much
 * is needed for the next rank.
 *
 * <p>{@link #lastTierUpTick} is the game time of the villager's most
 * recent rank-up.
 */
public record TownsteadCareerProgressView(String careerId,
                                          int xp,
                                          int tier,
                                          int maxTier,
                                          int xpToday,
                                          int xpToNextTier,
                                          long lastTierUpTick) {

    public TownsteadCareerProgressView {
        // A null id becomes "" so careerId() never returns null, which lets progressIn call equals
        // on it without a check.
        careerId = careerId == null ? "" : careerId;
    }

    public boolean atMaxTier() {
        // Uses >= rather than ==, so a tier reported above maxTier still counts as maxed.
        return tier >= maxTier;
    }
}
