// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.WorksiteSnapshot: one worksite that carries work orders.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record WorksiteSnapshot(long id, String binding, ResourceLocation dimension, BlockPos anchor, String name,
                               Optional<VillageId> village, String driver, int orderCount) {}
