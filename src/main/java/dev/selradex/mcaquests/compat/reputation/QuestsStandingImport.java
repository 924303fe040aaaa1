package dev.selradex.mcaquests.compat.reputation;

import dev.selradex.mcaquests.project.state.ProjectSavedData;
import dev.selradex.mcaquests.quest.reputation.ReputationTiers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** Chooses the Quests standing a player brings into the reputation mod, per village. */
public final class QuestsStandingImport {

    private QuestsStandingImport() {
    }

    /** A village, as a project scope identity {@code "<dimension>#<villageId>"} names it. */
    public record Community(ResourceLocation dimension, int villageId) {

        static Optional<Community> parse(String identity) {
            int hash = identity.lastIndexOf('#');
            ResourceLocation dimension = hash < 0 ? null : ResourceLocation.m_135820_(identity.substring(0, hash));
            try {
                return dimension == null ? Optional.empty()
                        : Optional.of(new Community(dimension, Integer.parseInt(identity.substring(hash + 1))));
            } catch (NumberFormatException malformed) {
                return Optional.empty();
            }
        }
    }

    /** The standing to import: its score, highest tier reached above the first, and the village titles it earns. */
    public record Snapshot(int score, Optional<String> highWater, List<String> titles) {
    }

    /**
     * The player's own standing when they have any (with the tier it reaches). Otherwise, for an
     * eligible player only, the world's shared legacy standing with the villages in
     * {@code canonicalCommunities} (the ones the reputation mod knows the player in), with the
     * high-water tier the world recorded. A tier above the first also gives the title
     * {@code mcaquests:<tier>}.
     */
    public static Map<Community, Snapshot> select(ProjectSavedData.Standing standing, UUID player,
                                                  Map<String, Integer> sharedScores,
                                                  Map<String, String> sharedHighWater, boolean eligible,
                                                  Set<String> canonicalCommunities) {
        Map<String, Integer> own = standing.communities(player);
        boolean inherit = own.isEmpty();
        Map<Community, Snapshot> selected = new LinkedHashMap<>();
        if (inherit && !eligible) {
            return selected;
        }
        (inherit ? sharedScores : own).forEach((identity, score) -> {
            if (inherit && !canonicalCommunities.contains(identity)) {
                return;
            }
            Optional<String> tier = Optional.ofNullable(inherit ? sharedHighWater.get(identity) : ReputationTiers.tierOf(score))
                    .filter(name -> !name.isEmpty() && !name.equals(ProjectSavedData.TIERS.get(0)));
            Community.parse(identity).ifPresent(community -> selected.put(community,
                    new Snapshot(score, tier, tier.map(name -> List.of("mcaquests:" + name)).orElse(List.of()))));
        });
        return selected;
    }
}
