package dev.selradex.mcaquests.api.guide;

import dev.selradex.mcaquests.quest.objective.QuestObjective;

/** Supplies guide data for one objective type. */
public interface ObjectiveGuideProvider<T extends QuestObjective> {
    /**
     * The guide is built from this profile first; enrich then adds runtime details.
     */
    GuideProfile profile(T objective);

    /** Adds runtime details to a guide built from the profile; does nothing by default. */
    default void enrich(GuideContext context, T objective, ObjectiveGuide.Builder guide) {}
}
