// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.FactionSnapshot: a faction that governs or holds villages.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record FactionSnapshot(ResourceLocation id, ResourceLocation kind, String name, String status, boolean holdsLand,
                              int memberCount, Optional<ResourceLocation> parent) {}
