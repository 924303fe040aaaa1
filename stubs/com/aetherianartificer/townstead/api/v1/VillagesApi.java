// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.VillagesApi: registered villages and their buildings.
package com.aetherianartificer.townstead.api.v1;

import com.aetherianartificer.townstead.api.v1.model.BuildingSnapshot;
import com.aetherianartificer.townstead.api.v1.model.VillageId;
import com.aetherianartificer.townstead.api.v1.model.VillageSnapshot;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class VillagesApi {
    public final Map<VillageId, VillageSnapshot> villages = new ConcurrentHashMap<>();

    public Optional<VillageSnapshot> village(MinecraftServer server, VillageId id) {
        return Optional.ofNullable(villages.get(id));
    }

    public List<BuildingSnapshot> buildings(MinecraftServer server, VillageId id) {
        return village(server, id).map(VillageSnapshot::buildings).orElse(List.of());
    }

    /** The building of this level whose extent (size blocks around its centre) holds the position. */
    public Optional<BuildingSnapshot> buildingAt(ServerLevel level, BlockPos pos) {
        return villages.values().stream()
                .filter(v -> v.id().dimension().equals(level.m_46472_().m_135782_()))
                .flatMap(v -> v.buildings().stream())
                .filter(b -> Math.abs(b.center().m_123341_() - pos.m_123341_()) <= b.size()
                        && Math.abs(b.center().m_123342_() - pos.m_123342_()) <= b.size()
                        && Math.abs(b.center().m_123343_() - pos.m_123343_()) <= b.size())
                .findFirst();
    }
}
