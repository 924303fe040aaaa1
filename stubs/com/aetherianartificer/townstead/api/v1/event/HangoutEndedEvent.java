// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.event.HangoutEndedEvent: a hangout visit ended (posted through TownsteadApiV1.post).
package com.aetherianartificer.townstead.api.v1.event;

import com.aetherianartificer.townstead.api.v1.model.HangoutVisitSnapshot;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** {@code visitor} is null when the visitor is no longer loaded. */
public record HangoutEndedEvent(@Nullable Entity visitor, HangoutVisitSnapshot visit, boolean success) {}
