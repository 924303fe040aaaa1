/*
 * Checks quests, projects and situations for anything that stops a Townstead feature from being
 * used. Only Townstead-typed objectives are asked for a blocker, and other objective kinds are
 * passed over. A situation is checked first against the Townstead systems and needs that its
 * trigger signal depends on. It is then checked as the quest its offer would build. Every method
 * is stateless, and an empty result means nothing blocks.
 */
package dev.selradex.mcaquests.quest;

import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.compat.TownsteadNeedLevelView;
import dev.selradex.mcaquests.project.ProjectDefinition;
import dev.selradex.mcaquests.project.ProjectPhase;
import dev.selradex.mcaquests.project.objective.ProjectObjective;
import dev.selradex.mcaquests.project.objective.TownsteadProjectObjective;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.TownsteadObjective;
import dev.selradex.mcaquests.quest.situation.SituationDefinition;
import dev.selradex.mcaquests.quest.situation.SituationIds;
import dev.selradex.mcaquests.quest.situation.trigger.TownsteadNeedTrigger;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Finds the first Townstead feature blocker for quest, project and situation definitions.
 */
public final class TownsteadFeatureGates {
    private TownsteadFeatureGates() {}

    public static Optional<TownsteadFeatureAvailability.Blocker> forQuest(QuestDefinition def) {
        return forObjectives(def.objectives());
    }

    /**
     * Objectives are scanned in list order and the earliest blocker wins, so later blockers are
     * never reported; an empty list yields empty.
     */
    static Optional<TownsteadFeatureAvailability.Blocker> forObjectives(List<QuestObjective> objectives) {
        for (QuestObjective objective : objectives) {
            if (objective instanceof TownsteadObjective townstead) {
                Optional<TownsteadFeatureAvailability.Blocker> blocker = townstead.featureBlocker();
                if (blocker.isPresent()) return blocker;
            }
        }
        return Optional.empty();
    }

    /**
     * Phases are walked in declared order and then each phase's objectives, stopping at the first
     * blocker; objectives that are not TownsteadProjectObjective are skipped.
     */
    public static Optional<TownsteadFeatureAvailability.Blocker> forProject(ProjectDefinition def) {
        for (ProjectPhase phase : def.phases()) {
            for (ProjectObjective objective : phase.objectives()) {
                if (objective instanceof TownsteadProjectObjective townstead) {
                    Optional<TownsteadFeatureAvailability.Blocker> blocker = townstead.featureBlocker();
                    if (blocker.isPresent()) return blocker;
                }
            }
        }
        return Optional.empty();
    }

    public static Optional<TownsteadFeatureAvailability.Blocker> forSituation(SituationDefinition def) {
        // Blockers from the trigger take priority, so an offer-side blocker is reported only when
        // the trigger's systems and needs are all available.
        Optional<TownsteadFeatureAvailability.Blocker> trigger = TownsteadFeatureAvailability.blocker(
                triggerSystems(def), triggerNeeds(def));
        if (trigger.isPresent()) return trigger;
        // The offer becomes a quest definition keyed by the synthetic id built from the situation
        // id and carrying the situation's enabled flag, so the same objective scan used for quests
        // applies.
        return forQuest(def.offer().toQuestDefinition(SituationIds.syntheticId(def.id()), def.enabled(),
                Optional.empty()));
    }

    /**
     * Maps the trigger's signal type to the Townstead system it needs; for example, a
     * TOWNSTEAD_SPIRIT trigger yields {"spirit"}, while any other signal yields an empty set and
     * adds no system requirement.
     */
    static Set<String> triggerSystems(SituationDefinition def) {
        return switch (def.trigger().signalType()) {
            case TOWNSTEAD_PROFESSION_TIER -> Set.of("careers");
            case TOWNSTEAD_SPIRIT -> Set.of("spirit");
            case TOWNSTEAD_CALENDAR_TRANSITION -> Set.of("calendar");
            case TOWNSTEAD_SCHEDULE_DISRUPTION -> Set.of("shifts");
            default -> Set.of();
        };
    }

    /**
     * Need triggers contribute their canonical need only when canonicalNeed resolves it, and
     * otherwise nothing, as does a TOWNSTEAD_NEED trigger that is not a TownsteadNeedTrigger; a
     * collapse trigger always requires the energy need.
     */
    static Set<String> triggerNeeds(SituationDefinition def) {
        return switch (def.trigger().signalType()) {
            case TOWNSTEAD_NEED -> def.trigger() instanceof TownsteadNeedTrigger need
                    ? TownsteadNeedLevelView.canonicalNeed(need.need()).map(Set::of).orElse(Set.of())
                    : Set.of();
            case TOWNSTEAD_COLLAPSE -> Set.of("townstead:energy");
            default -> Set.of();
        };
    }
}
