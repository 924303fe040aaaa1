// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.NeedLevelSnapshot: one need's level, bounds and band.
package com.aetherianartificer.townstead.api.v1.model;

public record NeedLevelSnapshot(String needId, int value, int min, int max, int neutral, String band,
                                boolean crisis, boolean enabled) {}
