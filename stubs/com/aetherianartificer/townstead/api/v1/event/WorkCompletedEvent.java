// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.event.WorkCompletedEvent: a villager finished a piece of work (posted through TownsteadApiV1.post).
package com.aetherianartificer.townstead.api.v1.event;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public record WorkCompletedEvent(LivingEntity villager, String professionId, String workKey,
                                 Optional<ResourceLocation> object, float magnitude) {}
