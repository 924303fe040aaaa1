// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.ProgressionTrackSnapshot: a profession's tier track; tierThresholds[i] is the XP that reaches tier i + 1.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.List;

public record ProgressionTrackSnapshot(List<Integer> tierThresholds, int maxTier, int maxXp, int dailyXpCap) {}
