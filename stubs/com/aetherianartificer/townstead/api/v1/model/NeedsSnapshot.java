// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.NeedsSnapshot: a villager's need levels keyed by need id.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.Map;

public record NeedsSnapshot(Map<String, NeedLevelSnapshot> levels) {}
