// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.VillagersApi: per-villager state, needs and resident records.
package com.aetherianartificer.townstead.api.v1;

import com.aetherianartificer.townstead.api.v1.model.NeedsSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ResidentSnapshot;
import com.aetherianartificer.townstead.api.v1.model.VillagerSnapshot;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public final class VillagersApi {
    public final Map<UUID, VillagerSnapshot> snapshots = new ConcurrentHashMap<>();
    public final Map<UUID, NeedsSnapshot> needLevels = new ConcurrentHashMap<>();
    public final Map<UUID, ResidentSnapshot> residents = new ConcurrentHashMap<>();

    public Optional<VillagerSnapshot> snapshot(Entity villager) {
        return Optional.ofNullable(snapshots.get(villager.m_20148_()));
    }

    public Optional<NeedsSnapshot> needs(Entity villager) {
        return Optional.ofNullable(needLevels.get(villager.m_20148_()));
    }

    public Optional<ResidentSnapshot> record(MinecraftServer server, UUID villager) {
        return Optional.ofNullable(residents.get(villager));
    }
}
