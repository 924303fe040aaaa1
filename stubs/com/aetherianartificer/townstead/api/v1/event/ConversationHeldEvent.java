// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.event.ConversationHeldEvent: two villagers talked (posted through TownsteadApiV1.post).
package com.aetherianartificer.townstead.api.v1.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public record ConversationHeldEvent(LivingEntity speaker, LivingEntity listener, ResourceLocation topic,
                                    String outcome) {}
