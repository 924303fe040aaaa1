// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.PoliticsApi: factions, their governance and players' authority.
package com.aetherianartificer.townstead.api.v1;

import com.aetherianartificer.townstead.api.v1.model.AuthorityDecision;
import com.aetherianartificer.townstead.api.v1.model.FactionSnapshot;
import com.aetherianartificer.townstead.api.v1.model.GovernanceSnapshot;
import com.aetherianartificer.townstead.api.v1.model.VillageId;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/** The defaults describe a Townstead with no politics backend. */
public interface PoliticsApi {
    PoliticsApi EMPTY = new PoliticsApi() {};

    default Optional<FactionSnapshot> faction(MinecraftServer server, VillageId village) {
        return Optional.empty();
    }

    default Optional<GovernanceSnapshot> governance(MinecraftServer server, ResourceLocation faction) {
        return Optional.empty();
    }

    default Optional<AuthorityDecision> mayAct(MinecraftServer server, UUID player, ResourceLocation faction,
                                               ResourceLocation capability) {
        return Optional.empty();
    }

    /** Politics a launcher or test fills. */
    final class Values implements PoliticsApi {
        /** The faction governing each village. */
        public final Map<VillageId, FactionSnapshot> factions = new ConcurrentHashMap<>();
        public final Map<ResourceLocation, GovernanceSnapshot> governments = new ConcurrentHashMap<>();
        /** Decisions keyed by {@code List.of(player, faction, capability)}. */
        public final Map<List<Object>, AuthorityDecision> decisions = new ConcurrentHashMap<>();

        @Override
        public Optional<FactionSnapshot> faction(MinecraftServer server, VillageId village) {
            return Optional.ofNullable(factions.get(village));
        }

        @Override
        public Optional<GovernanceSnapshot> governance(MinecraftServer server, ResourceLocation faction) {
            return Optional.ofNullable(governments.get(faction));
        }

        @Override
        public Optional<AuthorityDecision> mayAct(MinecraftServer server, UUID player, ResourceLocation faction,
                                                  ResourceLocation capability) {
            return Optional.ofNullable(decisions.get(List.of(player, faction, capability)));
        }
    }
}
