/*
 * Builds a guidance plan for one active quest by reading every objective once and then choosing
 * which objective to point the player at. plan resolves the quest definition and takes a Reading
 * per objective (satisfied, current, blocked). It returns early with a paused task when the
 * definition is missing or an execution gate applies. Otherwise it picks a pinned, targeted,
 * first-open or first-blocked objective by walking the sequence from order(), builds guides only
 * as needed, and attaches a follow-up hint from nextStep. When every objective is satisfied it
 * falls back to a turn-in, item-deficit or waiting task, and villagerFor decides which living
 * entity, if any, goes with the plan.
 */
package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.guide.ExecutionStatus;
import dev.selradex.mcaquests.api.guide.GuideContext;
import dev.selradex.mcaquests.api.guide.GuideVerb;
import dev.selradex.mcaquests.api.guide.LocationState;
import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.compat.CrimeBridge;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.quest.TurnInMode;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.VillagerTargeted;
import dev.selradex.mcaquests.quest.situation.QuestDefinitions;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.PlayerQuestData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Derives the guidance plan for an active quest: the task to show and the
 * per-objective guides behind it.
 */
public final class GuidancePlanner {

    private GuidancePlanner() {
    }

    /**
     * Result of plan. currents is indexed like the definition's objectives and is an empty array
     * only when the definition could not be resolved, which is also the only case where definition
     * is null. objectives holds only the guides that were actually built, in objective order.
     */
    public record Plan(TaskGuide task, List<ObjectiveGuide> objectives, Optional<LivingEntity> villager,
                       int[] currents, java.util.List<net.minecraft.network.chat.Component> notes,
                       ActiveQuest quest, @Nullable QuestDefinition definition) {
    }

    /**
     * Shorthand used for every guide message in this class, wrapping the key and arguments in a
     * Component via m_237110_.
     */
    private static net.minecraft.network.chat.Component t(String key, Object... args) {
        return net.minecraft.network.chat.Component.m_237110_(key, args);
    }

    /**
     * The name is looked up from McaCompat at most once per supplier, on the first get, and
     * cached. A null result is not cached, so the lookup is repeated on the next call.
     */
    public static Supplier<String> playerName(ServerPlayer player) {
        return new Supplier<String>() {
            private String name;

            @Override
            public String get() {
                if (this.name == null) {
                    this.name = McaCompat.getPlayerName(player);
                }
                return this.name;
            }
        };
    }

    /**
     * False when the quest id no longer resolves to a definition. Otherwise the key is checked
     * against the definition as resolved by the active quest rather than the bare one.
     */
    public static boolean hasObjectiveKey(ActiveQuest quest, String objectiveKey) {
        return QuestDefinitions.resolve(quest.questId())
                .map(quest::resolve)
                .map(def -> indexOfKey(def, objectiveKey) >= 0)
                .orElse(false);
    }

    /**
     * Linear scan comparing each objective's key from ObjectiveGuides.key and returning the first
     * match. Null, empty or unknown keys give -1, which plan treats as "no pin".
     */
    public static int indexOfKey(QuestDefinition definition, String objectiveKey) {
        if (objectiveKey == null || objectiveKey.isEmpty()) {
            return -1;
        }
        GuidanceMeta meta = definition.guidanceMeta();
        List<QuestObjective> objectives = definition.objectives();
        for (int i = 0; i < objectives.size(); i++) {
            if (ObjectiveGuides.key(meta, i, objectives.get(i)).equals(objectiveKey)) {
                return i;
            }
        }
        return -1;
    }

    static java.util.List<Integer> order(QuestDefinition definition) {
        return order(definition.guidanceMeta(), definition.objectives().size());
    }

    /**
     * Produces a permutation of 0..objectiveCount-1: authored navigationOrder keys come first,
     * skipping unknown, out-of-range and repeated indexes, then every remaining index in ascending
     * order. Example: count 4 and navigationOrder [c, a] with c→2 and a→0 gives [2, 0, 1, 3].
     */
    public static List<Integer> order(GuidanceMeta meta, int objectiveCount) {
        List<Integer> order = new ArrayList<>(objectiveCount);
        for (String key : meta.navigationOrder()) {
            int index = meta.indexOfKey(key);
            if (index >= 0 && index < objectiveCount && !order.contains(index)) {
                order.add(index);
            }
        }
        for (int i = 0; i < objectiveCount; i++) {
            if (!order.contains(i)) {
                order.add(i);
            }
        }
        return order;
    }

    /**
     * pinnedObjectiveKey may be null or empty. includeDetail decides whether every objective gets
     * a guide or only those examined while choosing. data may be null; it is used only for known
     * places at turn-in.
     */
    public static Plan plan(ServerPlayer player, ServerLevel level, PlayerQuestData data,
                            ActiveQuest active, String pinnedObjectiveKey, boolean includeDetail,
                            Supplier<String> playerName) {
        String questKey = QuestManager.logInstanceKey(active);
        QuestDefinition bare = QuestDefinitions.resolve(active.questId()).orElse(null);
        // An unresolvable definition still yields a paused plan, titled with the raw quest id,
        // with the reason as its only note and no objectives.
        if (bare == null) {
            Component reason = QuestManager.compatSuspensionSubject(active.questId())
                    .map(subject -> t("mcaquests.guide.paused.needs", subject))
                    .orElseGet(() -> t("mcaquests.guide.paused.definition_missing"));
            TaskGuide task = TaskGuide.state(
                    TaskGuide.Kind.QUEST, questKey, active.questId(), active.villagerUuid(),
                    Component.m_237113_(active.questId().toString()), GuideVerb.PAUSED,
                    ExecutionStatus.PAUSED, LocationState.NONE, reason,
                    Optional.of(t("mcaquests.guide.paused.kept")),
                    Optional.empty(), false);
            return new Plan(task, List.of(), Optional.empty(), new int[0],
                    List.of(reason), active, null);
        }

        // All later steps use the instance-resolved definition, not the bare one.
        QuestDefinition definition = active.resolve(bare);
        Component title = definition.title(active.textResolver(playerName));
        List<QuestObjective> objectives = definition.objectives();
        int objectiveCount = objectives.size();

        ObjectiveGuide[] guides = new ObjectiveGuide[objectiveCount];
        ObjectiveGuides.Reading[] readings = new ObjectiveGuides.Reading[objectiveCount];
        boolean[] satisfied = new boolean[objectiveCount];
        boolean[] blocked = new boolean[objectiveCount];
        int[] currents = new int[objectiveCount];
        // Each objective is read exactly once here. The same Reading is passed to every later
        // build, so the choice and the displayed guides agree.
        for (int i = 0; i < objectiveCount; i++) {
            readings[i] = ObjectiveGuides.Reading.of(
                    context(player, level, active, definition, i, includeDetail));
            satisfied[i] = readings[i].satisfied();
            currents[i] = readings[i].current();
            blocked[i] = readings[i].blocked();
        }

        java.util.List<Component> notes = new java.util.ArrayList<>();
        Optional<Component> gate = QuestManager.executionGate(player, definition, active);
        // An execution gate pauses the whole quest. With detail, every incomplete objective's
        // guide is shown without a target and as PAUSED, while complete ones are kept as built.
        // Without detail the guide list is empty.
        if (gate.isPresent()) {
            notes.add(gate.get());
            notes.add(t("mcaquests.guide.paused.kept"));
            java.util.List<ObjectiveGuide> detailList = new java.util.ArrayList<>();
            if (includeDetail) {
                for (int i = 0; i < objectiveCount; i++) {
                    ObjectiveGuide guide = build(player, level, active, definition, i, true, readings[i]);
                    detailList.add(guide.complete() ? guide : guide.toBuilder()
                            .noTarget()
                            .execution(ExecutionStatus.PAUSED)
                            .build());
                }
            }
            TaskGuide task = TaskGuide.state(
                    TaskGuide.Kind.QUEST, questKey, active.questId(), active.villagerUuid(),
                    title, GuideVerb.PAUSED, ExecutionStatus.PAUSED, LocationState.NONE,
                    gate.get(), Optional.of(t("mcaquests.guide.paused.kept")),
                    Optional.empty(), false);
            return new Plan(task, detailList, Optional.empty(), currents, notes, active, definition);
        }

        List<Integer> order = order(definition);
        boolean authoredOrder = !definition.guidanceMeta().navigationOrder().isEmpty();
        int chosenIndex = -1;

        int pinned = indexOfKey(definition, pinnedObjectiveKey);
        // A pin wins only if it resolves and its objective is not yet satisfied; a blocked pinned
        // objective is still chosen.
        if (pinned >= 0 && !satisfied[pinned]) {
            chosenIndex = pinned;
        }

        // With an authored order, the first open objective is taken at once. Otherwise guides are
        // built in order until one has a target, falling back to the first open one. Example:
        // order [0,1,2], 0 satisfied, 1 open without a target, 2 open with a target: the result is
        // 2 without an authored order and 1 with one.
        if (chosenIndex < 0) {
            int firstOpen = -1;
            for (int index : order) {
                if (satisfied[index] || blocked[index]) {
                    continue;
                }
                if (firstOpen < 0) {
                    firstOpen = index;
                }
                if (authoredOrder) {
                    break;
                }
                // Guides built here are kept in the array, so later passes do not rebuild them.
                guides[index] = build(player, level, active, definition, index, includeDetail, readings[index]);
                if (guides[index].target().isPresent()) {
                    chosenIndex = index;
                    break;
                }
            }
            if (chosenIndex < 0) {
                chosenIndex = firstOpen;
            }
        }

        // Nothing open: fall back to the first blocked objective.
        if (chosenIndex < 0) {
            for (int index : order) {
                if (blocked[index]) {
                    chosenIndex = index;
                    break;
                }
            }
        }

        // Fills the remaining slots so the detail list covers every objective.
        if (includeDetail) {
            for (int i = 0; i < objectiveCount; i++) {
                if (guides[i] == null) {
                    guides[i] = build(player, level, active, definition, i, true, readings[i]);
                }
            }
        }

        if (chosenIndex >= 0) {
            // Without detail, the chosen guide may not exist yet (pin, authored order or blocked
            // fallback), so it is built here.
            if (guides[chosenIndex] == null) {
                guides[chosenIndex] = build(player, level, active, definition, chosenIndex, includeDetail, readings[chosenIndex]);
            }
            ObjectiveGuide chosen = guides[chosenIndex];
            // An authored after line is kept. Only an empty one gets the computed follow-up, and
            // the updated guide is written back so the returned list matches the task.
            if (chosen.after().isEmpty()) {
                Optional<Component> followUp = nextStep(definition, active, order, chosenIndex, satisfied, blocked);
                if (followUp.isPresent()) {
                    chosen = chosen.toBuilder().after(followUp.get()).build();
                    guides[chosenIndex] = chosen;
                }
            }
            TaskGuide task = TaskGuide.of(TaskGuide.Kind.QUEST, questKey, active.questId(),
                    active.villagerUuid(), title, chosen);
            Optional<LivingEntity> villager =
                    villagerFor(player, level, active, definition, objectives.get(chosenIndex), chosenIndex, chosen);
            return new Plan(task, listOf(guides), villager, currents, notes, active, definition);
        }

        Optional<LivingEntity> none = Optional.empty();

        TaskGuide task;
        // Reaching here means every objective read as satisfied, or there are none. The quest can
        // still be incomplete, which the else branch explains.
        if (QuestManager.isComplete(player, definition, active)) {
            if (definition.turnIn().mode() == TurnInMode.SELF_COMPLETE) {
                task = TaskGuide.state(
                        TaskGuide.Kind.QUEST, questKey, active.questId(), active.villagerUuid(),
                        title, GuideVerb.WAIT, ExecutionStatus.WAITING, LocationState.NONE,
                        t("mcaquests.guide.self_complete"), Optional.empty(), Optional.empty(), true);
            } else {
                // When data is null, locate receives no known places.
                TurnInCandidates.HandIn handIn = TurnInCandidates.locate(
                        player, active, definition, level, data == null ? null : data.knownPlaces());
                Optional<LivingEntity> handInVillager = handIn.villager();
                Optional<Component> blocker;
                // LAST_KNOWN and UNKNOWN locations produce a note naming whom to return to; any
                // other location state produces none.
                switch (handIn.location()) {
                    case LAST_KNOWN:
                        blocker = Optional.of(t("mcaquests.guide.blocker.last_known", handIn.who()));
                        break;
                    case UNKNOWN:
                        blocker = Optional.of(t("mcaquests.guide.blocker.nobody_nearby", handIn.who()));
                        break;
                    default:
                        blocker = Optional.empty();
                        break;
                }
                // A service refusal from CrimeBridge replaces any location blocker, which only
                // happens when the hand-in villager is present.
                if (handInVillager.isPresent() && CrimeBridge.refusesService(player, handInVillager.get())) {
                    blocker = Optional.of(t("mcaquests.guide.blocker.crime_refused"));
                }
                blocker.ifPresent(notes::add);
                // The headline differs depending on whether the hand-in villager was found.
                net.minecraft.network.chat.Component headline = t(
                        handInVillager.isPresent() ? "mcaquests.guide.hand_in.here"
                                : "mcaquests.guide.hand_in.return",
                        handIn.who());
                task = TaskGuide.state(
                        TaskGuide.Kind.QUEST, questKey, active.questId(), active.villagerUuid(),
                        title, GuideVerb.RETURN, ExecutionStatus.ACTIONABLE, handIn.location(),
                        headline, blocker, handIn.target(), true);
                return new Plan(task, listOf(guides), handInVillager, currents, notes, active, definition);
            }
        } else {
            // Objectives are satisfied but the quest is not complete, and an aggregate item
            // deficit explains why. The first deficit drives the headline and blocker, and every
            // deficit, including the first, is added to the notes.
            java.util.List<QuestManager.ItemDeficit> deficits = QuestManager.aggregateDeficits(player, definition, active);
            if (!deficits.isEmpty()) {
                QuestManager.ItemDeficit deficit = deficits.get(0);
                net.minecraft.network.chat.Component item = deficit.item().m_41466_();
                net.minecraft.network.chat.Component reason = t("mcaquests.guide.blocker.shared_stock",
                        deficit.needed(), item, deficit.deliverable());
                for (QuestManager.ItemDeficit d : deficits) {
                    notes.add(t("mcaquests.guide.blocker.shared_stock",
                            d.needed(), d.item().m_41466_(), d.deliverable()));
                }
                task = TaskGuide.state(
                        TaskGuide.Kind.QUEST, questKey, active.questId(), active.villagerUuid(),
                        title, GuideVerb.GATHER, ExecutionStatus.BLOCKED, LocationState.NONE,
                        t("mcaquests.guide.gather.missing", deficit.missing(), item),
                        Optional.of(reason), Optional.empty(), false);
            } else {
                // With no reported deficit, the plan falls back to a waiting "finishing" state
                // with no villager.
                task = TaskGuide.state(
                        TaskGuide.Kind.QUEST, questKey, active.questId(), active.villagerUuid(),
                        title, GuideVerb.WAIT, ExecutionStatus.WAITING, LocationState.NONE,
                        t("mcaquests.guide.finishing"), Optional.empty(), Optional.empty(), false);
            }
        }
        return new Plan(task, listOf(guides), none, currents, notes, active, definition);
    }

    /**
     * Builds the context for one objective with its stored progress; index must lie within the
     * definition's objectives.
     */
    private static GuideContext context(ServerPlayer player, ServerLevel level, ActiveQuest active,
                                        QuestDefinition definition, int index, boolean includeDetail) {
        return new GuideContext(
                player, level, active, definition, index,
                definition.objectives().get(index),
                active.progress(index), includeDetail);
    }

    private static ObjectiveGuide build(ServerPlayer player, ServerLevel level, ActiveQuest active,
                                        QuestDefinition definition, int index, boolean includeDetail,
                                        ObjectiveGuides.Reading reading) {
        return ObjectiveGuides.build(context(player, level, active, definition, index, includeDetail), reading);
    }

    /**
     * Drops unbuilt slots while keeping objective order. Without detail, list positions therefore
     * need not match objective indexes.
     */
    private static java.util.List<ObjectiveGuide> listOf(ObjectiveGuide[] guides) {
        java.util.List<ObjectiveGuide> list = new java.util.ArrayList<>(guides.length);
        for (ObjectiveGuide g : guides) {
            if (g != null) {
                list.add(g);
            }
        }
        return list;
    }

    /**
     * First looks for an open objective (neither satisfied nor blocked) after the chosen one in
     * the order ("then"), then for any other open one ("also"), and finally points back to the
     * turn-in giver unless the quest self-completes. Example: order [2,0,1] with 0 chosen, 1
     * satisfied and 2 open gives no later open objective, so the result is "also" with objective
     * 2.
     */
    private static Optional<Component> nextStep(QuestDefinition definition, ActiveQuest active,
                                                java.util.List<Integer> order, int chosenIndex,
                                                boolean[] satisfied, boolean[] blocked) {
        boolean seen = false;
        for (int index : order) {
            if (index == chosenIndex) {
                seen = true;
                continue;
            }
            if (seen && !satisfied[index] && !blocked[index]) {
                return Optional.of(t("mcaquests.guide.after.then",
                        definition.objectives().get(index).describe()));
            }
        }
        for (int index : order) {
            if (index != chosenIndex && !satisfied[index] && !blocked[index]) {
                return Optional.of(t("mcaquests.guide.after.also",
                        definition.objectives().get(index).describe()));
            }
        }
        if (definition.turnIn().mode() == TurnInMode.SELF_COMPLETE) {
            return Optional.empty();
        }
        return Optional.of(t("mcaquests.guide.after.return", TurnInCandidates.who(active, definition)));
    }

    /**
     * Returns no entity for complete guides, for guides that are neither actionable nor WAITING,
     * for objectives whose reveal is not STANDARD, and for GATHER verbs. Otherwise the objective's
     * own highlightTarget takes priority, then the entity whose id the guide's target carries.
     */
    private static Optional<LivingEntity> villagerFor(ServerPlayer player, ServerLevel level,
                                                      ActiveQuest active, QuestDefinition definition,
                                                      QuestObjective objective, int objectiveIndex,
                                                      ObjectiveGuide guide) {
        if (guide.complete() || (!guide.actionable() && guide.execution() != ExecutionStatus.WAITING)) {
            return Optional.empty();
        }
        if (ObjectiveGuides.effectiveReveal(definition.guidanceMeta(), objectiveIndex) != GuidanceMeta.Reveal.STANDARD) {
            return Optional.empty();
        }
        if (guide.verb() == GuideVerb.GATHER) {
            return Optional.empty();
        }
        if (objective instanceof VillagerTargeted targeted) {
            Optional<LivingEntity> pinned = targeted.highlightTarget(
                    player, active, active.progress(objectiveIndex), level);
            if (pinned.isPresent()) {
                return pinned;
            }
        }
        if (guide.target().isPresent() && guide.target().get().entityId().isPresent()) {
            // An id that does not resolve to a living entity in this level yields nothing.
            Entity entity = level.m_6815_(guide.target().get().entityId().getAsInt());
            if (entity instanceof LivingEntity living) {
                return Optional.of(living);
            }
        }
        return Optional.empty();
    }
}
