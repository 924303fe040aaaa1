// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.VillagerSnapshot: a villager's Townstead state (its profession standing).
package com.aetherianartificer.townstead.api.v1.model;

import java.util.UUID;

public record VillagerSnapshot(UUID id, String professionId, int professionXp, int professionLevel) {}
