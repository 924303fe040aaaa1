// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.VillageSnapshot: a registered village with its buildings.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.List;

public record VillageSnapshot(VillageId id, String name, List<BuildingSnapshot> buildings) {}
