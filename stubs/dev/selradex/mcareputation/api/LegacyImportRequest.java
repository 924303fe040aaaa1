// Stand-in for the MCA Reputation mod's API: LegacyImportRequest, the standing, tiers, names and titles one provider imports for a player.
package dev.selradex.mcareputation.api;

import dev.selradex.mcareputation.community.CommunityKey;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/** {@code tierHighWater} is keyed by community, then by tier ladder. */
public record LegacyImportRequest(UUID player, String sourceId, String version, Map<CommunityKey, Integer> baselines,
                                  Map<CommunityKey, Map<ResourceLocation, String>> tierHighWater,
                                  Map<CommunityKey, Set<String>> villageTitles, Map<CommunityKey, String> communityNames,
                                  Set<String> globalTitles) {

    public static Builder builder(MinecraftServer server, UUID player, String sourceId) {
        return new Builder(player, sourceId);
    }

    public boolean hasAnything() {
        return !baselines.isEmpty() || !tierHighWater.isEmpty() || !villageTitles.isEmpty() || !globalTitles.isEmpty();
    }

    public static final class Builder {
        private final UUID player;
        private final String sourceId;
        private String version = "1";
        private final Map<CommunityKey, Integer> baselines = new LinkedHashMap<>();
        private final Map<CommunityKey, Map<ResourceLocation, String>> tiers = new LinkedHashMap<>();
        private final Map<CommunityKey, Set<String>> villageTitles = new LinkedHashMap<>();
        private final Map<CommunityKey, String> names = new LinkedHashMap<>();
        private final Set<String> globalTitles = new LinkedHashSet<>();

        private Builder(UUID player, String sourceId) {
            this.player = player;
            this.sourceId = sourceId;
        }

        public Builder version(String value) {
            version = value;
            return this;
        }

        public Builder baseline(CommunityKey community, int score) {
            baselines.put(community, score);
            return this;
        }

        public Builder tierHighWater(CommunityKey community, ResourceLocation ladder, String tier) {
            tiers.computeIfAbsent(community, c -> new LinkedHashMap<>()).put(ladder, tier);
            return this;
        }

        public Builder villageTitle(CommunityKey community, String title) {
            villageTitles.computeIfAbsent(community, c -> new LinkedHashSet<>()).add(title);
            return this;
        }

        public Builder communityName(CommunityKey community, String name) {
            names.put(community, name);
            return this;
        }

        public Builder globalTitle(String title) {
            globalTitles.add(title);
            return this;
        }

        public LegacyImportRequest build() {
            return new LegacyImportRequest(player, sourceId, version, Map.copyOf(baselines), Map.copyOf(tiers),
                    Map.copyOf(villageTitles), Map.copyOf(names), Set.copyOf(globalTitles));
        }
    }
}
