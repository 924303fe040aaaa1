/*
 * Builds a one-off import request that carries a player's earlier Quests standing, tier high-water
 * marks, village names and titles into the reputation ledger. buildRequest first decides whether
 * the player qualifies, then gathers the world's shared scores and the communities the reputation
 * API already knows for the player. QuestsStandingImport.select turns these into one snapshot per
 * community. Each snapshot becomes baseline, tier, name and title entries on a single builder, and
 * a request with nothing in it is dropped.
 */
package dev.selradex.mcaquests.compat.reputation;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.project.state.ProjectSavedData;
import dev.selradex.mcaquests.quest.reputation.ReputationTiers;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;
import dev.selradex.mcareputation.api.LegacyImportProvider;
import dev.selradex.mcareputation.api.LegacyImportRequest;
import dev.selradex.mcareputation.api.McaReputationApi;
import dev.selradex.mcareputation.community.CommunityKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Publishes legacy Quests standing and titles into the reputation ledger. */
public final class QuestsLegacyImportProvider implements LegacyImportProvider {
    public static final String SOURCE_ID = "mcaquests:legacy_reputation_v1";

    @Override public String providerName() {
        return "mcaquests:legacy-reputation";
    }

    @Override public Optional<LegacyImportRequest> buildRequest(MinecraftServer server,
                                                                ServerPlayer player, boolean forceRetry) {
        ProjectSavedData data = ProjectSavedData.get(server);
        // A forced retry skips the history check, so the player is imported even with no Quests
        // data.
        boolean eligible = forceRetry || isEligible(player);
        // True when the per-player standing store lists at least one community for this player.
        boolean hasCurrent = !data.standing().communities(player.m_20148_()).isEmpty();
        // The player is skipped only when both checks fail, so per-player standing alone is enough
        // to import.
        if (!hasCurrent && !eligible) {
            McaQuests.LOGGER.debug("[MCA: Quests] {} has no pre-Reputation Quests history; starting at 0 rather than inheriting the world's shared legacy standing",
                    player.m_36316_().getName());
            return Optional.empty();
        }
        LegacyImportRequest.Builder request = LegacyImportRequest.builder(server, player.m_20148_(), SOURCE_ID)
                .version(hasCurrent ? "2" : "1");
        // Both maps are keyed by the same identity strings and filled in reputationKeys order, so
        // each score lines up with its tier high-water.
        Map<String, Integer> sharedScores = new LinkedHashMap<>();
        Map<String, String> sharedHighWater = new LinkedHashMap<>();
        for (String identity : data.reputationKeys()) {
            sharedScores.put(identity, data.reputation(identity));
            sharedHighWater.put(identity, data.tierHighWater(identity));
        }
        // The reputation API's known community keys for this player are flattened to strings
        // before they are passed to select.
        Set<String> canonical = McaReputationApi.knownCommunities(server, player.m_20148_()).stream()
                .map(CommunityKey::asString)
                .collect(Collectors.toSet());
        Map<QuestsStandingImport.Community, QuestsStandingImport.Snapshot> selected =
                QuestsStandingImport.select(data.standing(), player.m_20148_(),
                        sharedScores, sharedHighWater, eligible, canonical);
        for (var entry : selected.entrySet()) {
            var identity = entry.getKey();
            var snapshot = entry.getValue();
            CommunityKey community = new CommunityKey(identity.dimension(), identity.villageId());
            request.baseline(community, snapshot.score());
            // Tier high-water is optional per snapshot and is recorded only under the default tier
            // id.
            snapshot.highWater().ifPresent(tier ->
                    request.tierHighWater(community, ReputationTiers.DEFAULT_ID, tier));
            snapshot.titles().forEach(title -> request.villageTitle(community, title));
            // The dimension id is turned into a dimension-registry key to look up the level. The
            // lookup is null when that level is not loaded, and then no village name is added.
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(
                    Registries.f_256858_, identity.dimension()));
            if (level != null) {
                McaCompat.villageName(level, identity.villageId())
                        .ifPresent(name -> request.communityName(community, name));
            }
            // Adds titles held in the player's quest capability for this village, in addition to
            // the snapshot's titles.
            copyTitles(player, community, request);
        }
        // Global titles are also added here, so they reach the request even when select returns no
        // communities.
        QuestCapabilities.get(player).ifPresent(quests ->
                quests.titles().global().forEach(request::globalTitle));
        LegacyImportRequest built = request.build();
        // If the built request holds nothing, an empty result is returned so no import takes
        // place.
        return built.hasAnything() ? Optional.of(built) : Optional.empty();
    }

    /**
     * Does nothing when the player has no quest capability.
     */
    private static void copyTitles(ServerPlayer player, CommunityKey community,
                                   LegacyImportRequest.Builder request) {
        QuestCapabilities.get(player).ifPresent(data -> {
            data.titles().forVillage(community.dimension(), community.villageId())
                    .forEach(title -> request.villageTitle(community, title));
            data.titles().global().forEach(request::globalTitle);
        });
    }

    private static boolean isEligible(ServerPlayer player) {
        Optional<PlayerQuestData> data = QuestCapabilities.get(player);
        if (data.isEmpty()) return false;
        PlayerQuestData quests = data.get();
        // Any completion, current assignment, title, progression stat, or a singleplayer world
        // counts as prior Quests history.
        boolean hasHistory = !quests.history().completionsView().isEmpty();
        boolean hasActive = !quests.active().isEmpty();
        boolean hasTitles = !quests.titles().isEmpty();
        boolean hasProgression = !quests.stats().isEmpty();
        // In a singleplayer world, any player who has the quest capability counts as eligible,
        // even with no other history.
        boolean singleplayer = player.f_8924_.m_129792_();
        return hasHistory || hasActive || hasTitles || hasProgression || singleplayer;
    }
}
