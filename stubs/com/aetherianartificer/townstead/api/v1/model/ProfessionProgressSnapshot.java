// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.ProfessionProgressSnapshot: progress in one profession.
package com.aetherianartificer.townstead.api.v1.model;

public record ProfessionProgressSnapshot(String professionId, int xp, int tier, int maxTier, int xpToday,
                                         int xpToNextTier, long lastTierUpTick) {}
