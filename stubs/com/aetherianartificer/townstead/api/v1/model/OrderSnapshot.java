// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.OrderSnapshot: one work order configured at a worksite.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record OrderSnapshot(long worksiteId, int index, ResourceLocation output, ResourceLocation product, String kind,
                            String mode, int target, String scope, boolean paused, Optional<String> profession,
                            int minRank, Optional<UUID> villager, String operation) {}
