package dev.selradex.mcaquests.quest.reputation;

import dev.selradex.mcaquests.project.state.ProjectSavedData;

import net.minecraft.resources.ResourceLocation;

/** The tier ladder of village standing: {@link ProjectSavedData#TIERS}, each from its threshold up; the one place the thresholds are kept. */
public final class ReputationTiers {

    /** The id of the Quests standing ladder, as the reputation mod knows it. */
    public static final ResourceLocation DEFAULT_ID = new ResourceLocation("mcaquests", "standing");

    /** The score each tier of {@link ProjectSavedData#TIERS} starts at. */
    private static final int[] THRESHOLDS = {0, 25, 60, 120, 250};

    private ReputationTiers() {
    }

    /** The tier a score stands at. */
    public static String tierOf(int score) {
        int tier = 0;
        while (tier + 1 < THRESHOLDS.length && score >= THRESHOLDS[tier + 1]) {
            tier++;
        }
        return ProjectSavedData.TIERS.get(tier);
    }
}
