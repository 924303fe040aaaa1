// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.BuildingSnapshot: one registered village building.
package com.aetherianartificer.townstead.api.v1.model;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record BuildingSnapshot(int id, ResourceLocation type, int size, BlockPos center, boolean complete) {}
