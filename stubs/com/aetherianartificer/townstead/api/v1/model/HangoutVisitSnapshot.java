// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.HangoutVisitSnapshot: one villager's visit to a hangout venue.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record HangoutVisitSnapshot(UUID visitId, UUID visitor, ResourceLocation dimension, ResourceLocation venue,
                                   int buildingId, BlockPos venueAnchor, String phase, long createdAt, long presentAt,
                                   String exitReason) {}
