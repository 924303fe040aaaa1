// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.HangoutsApi: hangout venues and the visits under way.
package com.aetherianartificer.townstead.api.v1;

import com.aetherianartificer.townstead.api.v1.model.HangoutVisitSnapshot;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class HangoutsApi {
    public final Set<ResourceLocation> venues = ConcurrentHashMap.newKeySet();
    /** The visit each villager is making, by visitor. */
    public final Map<UUID, HangoutVisitSnapshot> visits = new ConcurrentHashMap<>();

    public Optional<HangoutVisitSnapshot> visit(Entity villager) {
        return Optional.ofNullable(visits.get(villager.m_20148_()));
    }

    public Set<ResourceLocation> venueIds() {
        return Set.copyOf(venues);
    }
}
