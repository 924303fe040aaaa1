// Stand-in for the MCA Reputation mod's API: McaReputationApi, legacy-import providers and the communities a player is known in.
package dev.selradex.mcareputation.api;

import dev.selradex.mcareputation.community.CommunityKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class McaReputationApi {
    private static final List<LegacyImportProvider> PROVIDERS = new CopyOnWriteArrayList<>();
    private static final Map<UUID, Set<CommunityKey>> KNOWN = new ConcurrentHashMap<>();

    private McaReputationApi() {
    }

    public static void registerLegacyImportProvider(LegacyImportProvider provider) {
        PROVIDERS.add(provider);
    }

    public static Collection<CommunityKey> knownCommunities(MinecraftServer server, UUID player) {
        return Set.copyOf(KNOWN.getOrDefault(player, Set.of()));
    }

    /** Host side: the player has become known in the community. */
    public static void recordCommunity(UUID player, CommunityKey community) {
        KNOWN.computeIfAbsent(player, p -> ConcurrentHashMap.newKeySet()).add(community);
    }

    /** Host side: asks every registered provider for the player's legacy import, as the mod does on a first join. */
    public static List<LegacyImportRequest> importLegacy(MinecraftServer server, ServerPlayer player, boolean forceRetry) {
        return PROVIDERS.stream().map(provider -> provider.buildRequest(server, player, forceRetry))
                .flatMap(Optional::stream).toList();
    }
}
