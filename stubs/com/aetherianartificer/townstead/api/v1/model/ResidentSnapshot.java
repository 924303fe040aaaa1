// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.ResidentSnapshot: the last known residence of a villager, kept after it unloads or dies.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.UUID;

public record ResidentSnapshot(UUID villager, boolean alive, VillageId village) {}
