// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.VillageId: a village by dimension and MCA village id.
package com.aetherianartificer.townstead.api.v1.model;

import net.minecraft.resources.ResourceLocation;

public record VillageId(ResourceLocation dimension, int villageId) {}
