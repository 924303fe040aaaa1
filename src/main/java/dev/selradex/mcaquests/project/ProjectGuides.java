/*
 * Builds the assistant's guidance for each village project a player takes part in, and answers
 * action-lens questions about an entity or a block being placed. `plans` walks
 * `ProjectManager.participating` and calls `plan` once per project state. `plan` either returns a
 * paused plan, or builds one `ObjectiveGuide` per objective through `guide`, picks an active
 * objective and wraps the result in a `Plan`. `guide` branches on the objective subtype and uses
 * `talk` and `scopeTarget` to fill in targets; it also writes a villager into a `candidates` array
 * shared with `plan`. `inspectEntity` and `inspectBlock` skip projects the same way `plan` pauses
 * them, then fold each matching objective's verdict with `ActionLens.better`.
 */
package dev.selradex.mcaquests.project;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.api.guide.ExecutionStatus;
import dev.selradex.mcaquests.api.guide.GuideVerb;
import dev.selradex.mcaquests.api.guide.LocationState;
import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.api.guide.ObservationQuality;
import dev.selradex.mcaquests.api.guide.ProgressKind;
import dev.selradex.mcaquests.api.guide.ProgressUnit;
import dev.selradex.mcaquests.api.guide.TargetRole;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.data.UnavailableContent;
import dev.selradex.mcaquests.project.data.ProjectRegistry;
import dev.selradex.mcaquests.project.objective.DonateItemObjective;
import dev.selradex.mcaquests.project.objective.ProjectKillObjective;
import dev.selradex.mcaquests.project.objective.ProjectObjective;
import dev.selradex.mcaquests.project.objective.ProjectObjectiveContext;
import dev.selradex.mcaquests.project.objective.ProjectObjectiveStatus;
import dev.selradex.mcaquests.project.objective.ProjectPlaceBlockObjective;
import dev.selradex.mcaquests.project.objective.ProjectTalkObjective;
import dev.selradex.mcaquests.project.scope.ScopeGeometry;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.project.state.SharedObjectiveProgress;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.guidance.ActionLens;
import dev.selradex.mcaquests.quest.guidance.GuidanceKind;
import dev.selradex.mcaquests.quest.guidance.GuidanceMeta;
import dev.selradex.mcaquests.quest.guidance.GuidancePlanner;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.guidance.ObjectiveGuides;
import dev.selradex.mcaquests.quest.guidance.TaskGuide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Derive village-project guidance and the action lens from authoritative state.
 */
public final class ProjectGuides {

    /** One project's contribution to the assistant. */
    public record Plan(TaskGuide task, List<ObjectiveGuide> objectives,
                       Optional<LivingEntity> villager, List<Component> notes) {
    }

    /**
     * Private constructor, because every member is static and the class is never instantiated.
     */
    private ProjectGuides() {
    }

    /**
     * Shorthand used by every message in this class to turn a translation key and its arguments
     * into a Component.
     */
    private static Component t(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    /** Derive a plan for every project the player participates in. */
    public static List<Plan> plans(ServerPlayer player, String selectedTask,
                                   String selectedObjective, String inspectTask) {
        // With no server there is no project state to read, so the player gets no plans at all
        // rather than an error.
        MinecraftServer server = player.m_20194_();
        if (server == null) return List.of();
        List<Plan> result = new ArrayList<>();
        // Each project is planned on its own, so a failure in one leaves the plans for the others
        // intact.
        for (ProjectState state : ProjectManager.participating(player)) {
            // The state key's string form is the task id that the caller's selectedTask and
            // inspectTask are matched against. Only the selected task receives selectedObjective;
            // every other task gets "", which turns off the explicit request check inside `plan`.
            String taskId = state.key().asString();
            try {
                result.add(plan(server, player, state,
                        taskId.equals(selectedTask) ? selectedObjective : "",
                        taskId.equals(inspectTask)));
            } catch (RuntimeException ex) {
                // A project whose planning throws is left out of the result. It is logged only at
                // debug level, so the assistant simply shows fewer plans.
                McaQuests.LOGGER.debug("[MCA: Quests] could not guide project {}",
                        state.projectId(), ex);
            }
        }
        return result;
    }

    /**
     * Returns one of four shapes: paused because the definition or phase is unavailable, paused
     * because the village is gone, the definition drifted or the level is not loaded, waiting
     * because no objective is left, or active with a chosen objective.
     */
    private static Plan plan(MinecraftServer server, ServerPlayer player, ProjectState state,
                             String selectedObjective, boolean includeAll) {
        String taskId = state.key().asString();
        Optional<ProjectDefinition> definitionOpt = ProjectRegistry.get(state.projectId());
        // The phase index must lie in the range 0 to phaseCount minus 1. For example, with
        // phaseCount 3 a currentPhase of 3 counts as unavailable, just like a missing definition.
        if (definitionOpt.isEmpty() || state.currentPhase() < 0
                || state.currentPhase() >= definitionOpt.get().phaseCount()) {
            // The title prefers the recorded unavailable-content entry and falls back to the raw
            // project id string.
            Component title = UnavailableContent
                    .get(UnavailableContent.Kind.PROJECT, state.projectId())
                    .map(entry -> entry.title())
                    .orElse(Component.m_237113_(state.projectId().toString()));
            // The reason is looked up a second time in the same table, with a generic
            // missing-definition message when there is no entry.
            Component why = UnavailableContent
                    .get(UnavailableContent.Kind.PROJECT, state.projectId())
                    .map(entry -> entry.why().reason())
                    .orElseGet(() -> t("mcaquests.guide.paused.definition_missing"));
            // A paused plan carries no objectives and no villager, and its only note is the same
            // reason shown in the task.
            return new Plan(TaskGuide.state(TaskGuide.Kind.PROJECT, taskId, state.projectId(),
                    TaskGuide.NO_VILLAGER, title, GuideVerb.PAUSED, ExecutionStatus.PAUSED,
                    LocationState.NONE, why, Optional.of(t("mcaquests.guide.paused.kept")),
                    Optional.empty(), false), List.of(), Optional.empty(), List.of(why));
        }

        ProjectDefinition definition = definitionOpt.get();
        Component title = definition.displayTitle();
        // The level can be null, for instance when the anchor dimension is not loaded. That case
        // falls through to the dimension_unloaded branch at the end.
        ServerLevel level = ProjectManager.levelOf(server, state);
        List<Component> notes = new ArrayList<>();

        // A missing village is checked before definition drift, so when both hold the player sees
        // the village_gone message.
        Optional<Component> paused = ProjectManager.villageGone(server, state)
                ? Optional.of(t("mcaquests.project.paused.village_gone"))
                : ProjectDrift.drifted(state, definition)
                ? Optional.of(t("mcaquests.project.paused.definition_changed"))
                : Optional.empty();
        if (paused.isEmpty() && level != null) {
            ProjectPhase phase = definition.phase(state.currentPhase());
            // Metadata that fails validation is replaced by NONE, so it cannot steer ordering,
            // keys, hints or reveal.
            GuidanceMeta meta = usable(phase);
            // The count is capped by both the phase's objective list and the stored progress slots
            // so neither is indexed past its end. For example, 5 objectives with 4 progress
            // entries gives 4 guides.
            int objectiveCount = Math.min(phase.objectives().size(), state.progressCount());
            ObjectiveGuide[] guides = new ObjectiveGuide[objectiveCount];
            // `guide` and `talk` store here, per index, the villager to highlight; an entry stays
            // null when there is none.
            LivingEntity[] candidates = new LivingEntity[objectiveCount];
            int active = -1;
            int requested = -1;
            for (int index = 0; index < objectiveCount; index++) {
                guides[index] = guide(server, level, player, definition, state, phase, meta,
                        index, candidates);
                // An explicit request is honoured only when the key matches and that objective is
                // not complete. If two guides shared a key, the later index would win.
                if (!selectedObjective.isEmpty() && guides[index].key().equals(selectedObjective)
                        && !guides[index].complete()) requested = index;
            }
            // Priority is an explicit request first; otherwise up to three passes over the planner
            // order, each of which only runs while nothing has been chosen.
            if (requested >= 0) active = requested;
            else {
                List<Integer> plannerOrder = GuidancePlanner.order(meta, objectiveCount);
                // The first pass runs only when the metadata defines a navigation order. It takes
                // the first incomplete objective whose status is neither UNAVAILABLE nor LOST.
                if (!meta.navigationOrder().isEmpty()) {
                    for (int index : plannerOrder) {
                        if (active < 0 && !guides[index].complete()
                                && guides[index].execution() != ExecutionStatus.UNAVAILABLE
                                && guides[index].execution() != ExecutionStatus.LOST) active = index;
                    }
                }
                // The second pass takes the first objective the guide marks as actionable.
                for (int index : plannerOrder) {
                    if (active < 0 && guides[index].actionable()) active = index;
                }
                // The last pass takes any incomplete objective, even a blocked one, so a phase
                // with open work always has an active objective.
                for (int index : plannerOrder) {
                    if (active < 0 && !guides[index].complete()) active = index;
                }
            }

            List<ObjectiveGuide> all = new ArrayList<>(objectiveCount);
            for (ObjectiveGuide guide : guides) all.add(guide);
            // The shared-progress note is added to every plan that is not paused.
            notes.add(t("mcaquests.guide.project.shared"));
            // No active index means every guide is complete, or there are no objectives. The plan
            // then waits with the phase_done message and lists objectives only when the caller
            // inspects this task.
            if (active < 0) {
                return new Plan(TaskGuide.state(TaskGuide.Kind.PROJECT, taskId,
                        state.projectId(), TaskGuide.NO_VILLAGER, title, GuideVerb.WAIT,
                        ExecutionStatus.WAITING, LocationState.NONE,
                        t("mcaquests.guide.project.phase_done"), Optional.empty(),
                        Optional.empty(), false), includeAll ? all : List.of(),
                        Optional.empty(), notes);
            }
            TaskGuide task = TaskGuide.of(TaskGuide.Kind.PROJECT, taskId, state.projectId(),
                    TaskGuide.NO_VILLAGER, title, guides[active]);
            // With includeAll the full list is returned, otherwise only the active guide. The
            // villager is that objective's candidate, which may be empty.
            return new Plan(task, includeAll ? all : List.of(guides[active]),
                    Optional.ofNullable(candidates[active]), notes);
        }

        // Reaching here means either a pause reason exists, or there was none and the level was
        // null, so the dimension_unloaded message is used.
        Component reason = paused
                .orElseGet(() -> t("mcaquests.guide.project.dimension_unloaded"));
        notes.add(reason);
        return new Plan(TaskGuide.state(TaskGuide.Kind.PROJECT, taskId, state.projectId(),
                TaskGuide.NO_VILLAGER, title, GuideVerb.PAUSED, ExecutionStatus.PAUSED,
                LocationState.NONE, reason, Optional.of(t("mcaquests.guide.paused.kept")),
                Optional.empty(), false), List.of(), Optional.empty(), notes);
    }

    /**
     * Validation runs with an empty prefix against the phase's objective count. Any reported error
     * discards the whole guidance block; the second list passed in is not inspected.
     */
    private static GuidanceMeta usable(ProjectPhase phase) {
        if (phase.guidance().isEmpty()) return GuidanceMeta.NONE;
        List<String> errors = new ArrayList<>();
        phase.guidance().get().validate("", phase.objectives().size(), errors, new ArrayList<>());
        return errors.isEmpty() ? phase.guidance().get() : GuidanceMeta.NONE;
    }

    /**
     * Builds the guide for a single objective. As a side effect it may set candidates[index] to
     * the villager the player should approach.
     */
    private static ObjectiveGuide guide(MinecraftServer server, ServerLevel level, ServerPlayer player,
                                        ProjectDefinition definition, ProjectState state,
                                        ProjectPhase phase, GuidanceMeta meta, int index,
                                        LivingEntity[] candidates) {
        ProjectObjective objective = phase.objectives().get(index);
        SharedObjectiveProgress progress = state.progress(index);
        ProjectObjectiveContext context = new ProjectObjectiveContext(server, level,
                definition, state, state.currentPhase(), index, progress, player);
        // The key joins the phase key with either the metadata entry key or a string from the
        // objective type's id plus "#" and the index. For example, "phase0", no entry, a type
        // string "donate" and index 1 give "phase0:donate#1".
        String key = phase.keyOr(state.currentPhase()) + ":"
                + meta.forObjective(index)
                .map(GuidanceMeta.Entry::key)
                .orElse(objective.type().id().m_135815_() + "#" + index);
        int required = objective.requiredFor(progress);
        int shared = objective.current(progress);
        // The player's own contribution, read from the shared progress by the player's id, drives
        // the contribution line and the cap checks below.
        int contribution = progress.contributionOf(player.m_20148_());
        ObjectiveGuide.Builder guide = ObjectiveGuide.builder(key, index)
                .summary(objective.describe()).progress(shared, required)
                .observation(ObservationQuality.CURRENT);
        ProjectObjectiveStatus status;
        // Both status and explain may throw. The fallback uses only isSatisfied, giving SATISFIED
        // or IN_PROGRESS, and any counts added before the throw remain on the builder.
        try {
            status = objective.status(context);
            objective.explain(context).forEach(guide::counts);
        } catch (RuntimeException ex) {
            status = objective.isSatisfied(progress)
                    ? ProjectObjectiveStatus.SATISFIED : ProjectObjectiveStatus.IN_PROGRESS;
        }
        // IN_PROGRESS, and any status not listed, maps to ACTIONABLE.
        guide.execution(switch (status) {
            case SATISFIED -> ExecutionStatus.COMPLETE;
            case BLOCKED -> ExecutionStatus.BLOCKED;
            case UNAVAILABLE -> ExecutionStatus.UNAVAILABLE;
            case UNOBSERVED -> ExecutionStatus.WAITING;
            default -> ExecutionStatus.ACTIONABLE;
        });
        // An unobserved objective is marked as unknown and given a blocker, in addition to the
        // WAITING execution set above.
        if (status == ProjectObjectiveStatus.UNOBSERVED) {
            guide.observation(ObservationQuality.UNKNOWN)
                    .blocker(t("mcaquests.guide.project.unobserved"));
        }
        guide.supply(t("mcaquests.guide.project.village_progress", shared, required));
        if (contribution > 0) {
            guide.supply(t("mcaquests.guide.project.your_contribution", contribution));
        }
        // The allowance line appears only for a positive cap on contribution or event-driven
        // objectives. The remainder is clamped at zero, so cap 10 with contribution 12 shows 0 of
        // 10.
        int cap = ProjectManager.contributionCap(objective);
        if (cap > 0 && (objective.isContribution() || objective.isEventDriven())) {
            guide.supply(t("mcaquests.guide.project.allowance",
                    Math.max(0, cap - contribution), cap));
        }
        // At most MAX_HINTS hints from the metadata entry are resolved and attached.
        meta.forObjective(index).ifPresent(entry -> entry.hints().stream().limit(GuidanceMeta.MAX_HINTS)
                .forEach(hint -> guide.hint(hint.resolve())));

        // Every scope target built below uses the dimension recorded as the project's anchor.
        ResourceKey<Level> dimension = ResourceKey.m_135785_(
                Registries.f_256858_, state.anchorDimension());
        boolean complete = status == ProjectObjectiveStatus.SATISFIED;
        if (objective instanceof DonateItemObjective donate) {
            guide.verb(GuideVerb.DONATE).unit(ProgressUnit.ITEMS, ProgressKind.SHARED)
                    .instruction(t("mcaquests.guide.project.donate.how",
                            donate.target().describe()));
            // Targets are set only for incomplete objectives; a complete one has its target
            // cleared at the end anyway.
            if (!complete) {
                // A live sponsor becomes both the entity target and this objective's candidate.
                // Otherwise the guide points at the village scope with a sponsor_away blocker.
                Entity sponsor = ProjectManager.resolveSponsor(server, state);
                if (sponsor instanceof LivingEntity living) {
                    candidates[index] = living;
                    guide.target(GuidanceTarget.ofEntity(living, GuidanceKind.VILLAGER,
                            McaCompat.getVillagerDisplayName(living)))
                            .location(LocationState.LIVE).role(TargetRole.ACTION_TARGET);
                    guide.person(t("mcaquests.guide.project.sponsor",
                            McaCompat.getVillagerDisplayName(living)));
                } else {
                    scopeTarget(guide, level, state, dimension, 0, TargetRole.APPROACH);
                    guide.blocker(t("mcaquests.guide.project.sponsor_away"));
                }
                // Reaching the cap overrides the execution to BLOCKED even when the objective's
                // own status said it was actionable.
                if (cap > 0 && contribution >= cap) {
                    guide.execution(ExecutionStatus.BLOCKED)
                            .blocker(t("mcaquests.guide.project.capped"));
                }
            }
        } else if (objective instanceof ProjectPlaceBlockObjective place) {
            guide.verb(GuideVerb.BUILD).unit(ProgressUnit.PLACEMENTS, ProgressKind.SHARED)
                    .instruction(t("mcaquests.guide.project.place.how",
                            place.target().describe()));
            // The border margin widens the region where placements count; the same applies to
            // kills below.
            if (!complete) scopeTarget(guide, level, state, dimension,
                    place.borderMargin(), TargetRole.SUCCESS_REGION);
        } else if (objective instanceof ProjectKillObjective kill) {
            guide.verb(GuideVerb.DEFEND).unit(ProgressUnit.DEFEATS, ProgressKind.SHARED)
                    .instruction(t("mcaquests.guide.project.kill.how",
                            kill.target().describe()));
            if (!complete) scopeTarget(guide, level, state, dimension,
                    kill.borderMargin(), TargetRole.SUCCESS_REGION);
        } else if (objective instanceof ProjectTalkObjective talk) {
            guide.verb(GuideVerb.TALK).unit(ProgressUnit.PEOPLE, ProgressKind.SHARED);
            // An incomplete talk objective gets a concrete villager, or null, from `talk`. A
            // complete one only gets the generic instruction with the required count and
            // profession.
            if (!complete) candidates[index] = talk(guide, level, player, state, dimension,
                    talk, progress, shared, required);
            else guide.instruction(t("mcaquests.guide.project.talk.how",
                    required, DisplayNames.name(talk.profession())));
        } else {
            // Any other objective type falls back to a generic HELP step aimed at the whole
            // village scope with no margin.
            guide.verb(GuideVerb.HELP).unit(ProgressUnit.STEPS, ProgressKind.SHARED)
                    .instruction(t("mcaquests.guide.project.condition.how",
                            objective.describe()));
            if (!complete) scopeTarget(guide, level, state, dimension, 0,
                    TargetRole.SUCCESS_REGION);
        }
        // The reveal is applied after all targets are set so it can override them. The candidate
        // is cleared so a hidden objective does not highlight a villager.
        GuidanceMeta.Reveal reveal = ObjectiveGuides.effectiveReveal(meta, index);
        if (!complete && reveal != GuidanceMeta.Reveal.STANDARD) {
            candidates[index] = null;
            ObjectiveGuides.applyReveal(guide, reveal);
        }
        // A complete objective never keeps a target or location, whatever the branch above set.
        if (complete) guide.noTarget().location(LocationState.NONE);
        return guide.build();
    }

    /**
     * Fills the talk guide and returns the nearest eligible villager, or null when none is found.
     */
    private static LivingEntity talk(ObjectiveGuide.Builder guide, ServerLevel level,
                                     ServerPlayer player, ProjectState state,
                                     ResourceKey<Level> dimension, ProjectTalkObjective talk,
                                     SharedObjectiveProgress progress, int current, int required) {
        Component profession = DisplayNames.name(talk.profession());
        guide.person(t("mcaquests.guide.people.counted",
                current, required, profession));
        List<LivingEntity> eligible = new ArrayList<>();
        // The search only runs when the player is in the project's level, compared by reference;
        // otherwise the list stays empty and the fallback below applies.
        if (player.m_9236_() == level) {
            // Searches a box grown by 64 in each direction around the player. It keeps living
            // villagers with a matching profession that have not already been talked to and that
            // `counts` accepts for this project.
            eligible = level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(64),
                    entity -> entity.m_6084_() && McaCompat.isMcaVillager(entity)
                            && !progress.hasTalkedTo(entity.m_20148_())
                            && talk.matches(McaCompat.getProfessionId(entity).orElse(null))
                            && counts(level, state, entity));
            // Sorting by squared distance to the player puts the nearest villager first.
            eligible.sort(Comparator.comparingDouble(entity -> entity.m_20280_(player)));
        }
        if (!eligible.isEmpty()) {
            MutableComponent list = Component.m_237119_();
            // At most four names are listed, separated by ", ".
            for (int i = 0; i < Math.min(4, eligible.size()); i++) {
                if (i > 0) list = list.m_7220_(Component.m_237113_(", "));
                list = list.m_7220_(McaCompat.getVillagerDisplayName(eligible.get(i)));
            }
            guide.person(t("mcaquests.guide.people.eligible", list));
            // The nearest villager becomes the action target and the returned candidate.
            LivingEntity next = eligible.get(0);
            Component name = McaCompat.getVillagerDisplayName(next);
            guide.target(GuidanceTarget.ofEntity(next, GuidanceKind.VILLAGER, name))
                    .location(LocationState.LIVE).role(TargetRole.ACTION_TARGET)
                    .instruction(t("mcaquests.guide.talk.next", name, current, required));
            return next;
        }
        // When there is no candidate, the guide tells the player to find another villager, adds a
        // blocker with the current count, and points at the village scope widened by the talk
        // margin.
        guide.instruction(t("mcaquests.guide.talk.find_another", profession))
                .blocker(t("mcaquests.guide.blocker.no_candidate",
                        profession, current, required));
        scopeTarget(guide, level, state, dimension, ProjectManager.talkMargin(),
                TargetRole.APPROACH);
        return null;
    }

    /**
     * Whether a talk with this villager counts is decided by ProjectManager from the villager's
     * home village id and an event site at the villager's position.
     */
    private static boolean counts(ServerLevel level, ProjectState state, Entity villager) {
        OptionalInt villageId = McaCompat.getHomeVillageId(villager);
        return ProjectManager.talkCounts(state, villageId,
                new ProjectManager.EventSite(level, state, villager.m_20183_()));
    }

    /**
     * Points the guide at the project's village area. The label is the village's name when one
     * resolves, otherwise a generic "this village" text.
     */
    private static void scopeTarget(ObjectiveGuide.Builder guide, ServerLevel level,
                                    ProjectState state, ResourceKey<Level> dimension,
                                    int margin, TargetRole role) {
        ScopeGeometry geometry = ProjectManager.geometry(level, state, margin);
        Component name = state.villageId().isPresent()
                ? McaCompat.villageName(level, state.villageId().getAsInt())
                .<Component>map(Component::m_237113_)
                .orElseGet(() -> t("mcaquests.project.help.this_village"))
                : t("mcaquests.project.help.this_village");
        // The radius is the scope radius plus the margin, with a minimum of 16. For example,
        // radius 10 and margin 4 give 16, and radius 40 and margin 8 give 48.
        int radius = Math.max(16, geometry.radius() + geometry.margin());
        GuidanceTarget target = new GuidanceTarget(GuidanceKind.VILLAGE,
                OptionalInt.empty(), geometry.anchor(), dimension, name, radius,
                !geometry.exact(), false, 0.0f, true);
        // An exact geometry is reported as a FIXED location and anything else as APPROXIMATE,
        // matching the flag passed to the target.
        guide.target(target).role(role)
                .location(geometry.exact() ? LocationState.FIXED : LocationState.APPROXIMATE);
    }

    /** Explain an entity against all active project objectives. */
    public static ActionLens.Result inspectEntity(ServerPlayer player, ServerLevel level,
                                                  Entity target) {
        // The result starts as UNRELATED and only improves through ActionLens.better as matching
        // objectives are found.
        ActionLens.Result result = ActionLens.Result.UNRELATED;
        MinecraftServer server = player.m_20194_();
        if (server == null) return result;
        for (ProjectState state : ProjectManager.participating(player)) {
            ProjectDefinition definition = ProjectRegistry.get(state.projectId()).orElse(null);
            // A project is skipped if `plan` would pause it, or if its level is not the one the
            // entity is in.
            if (definition == null || state.currentPhase() < 0
                    || state.currentPhase() >= definition.phaseCount()
                    || ProjectManager.levelOf(server, state) != level
                    || ProjectDrift.drifted(state, definition)
                    || ProjectManager.villageGone(server, state)) {
                continue;
            }
            ProjectPhase phase = definition.phase(state.currentPhase());
            Component title = definition.displayTitle();
            for (int index = 0; index < Math.min(phase.objectives().size(),
                    state.progressCount()); index++) {
                ProjectObjective objective = phase.objectives().get(index);
                SharedObjectiveProgress progress = state.progress(index);
                // Satisfied objectives are ignored, so finished work never produces a verdict.
                if (objective.isSatisfied(progress)) continue;
                // For a matching villager the checks run in order: already talked to, then wrong
                // place, then a COUNTS verdict that also shows current and required progress.
                if (objective instanceof ProjectTalkObjective talk
                        && McaCompat.isMcaVillager(target)
                        && talk.matches(McaCompat.getProfessionId(target).orElse(null))) {
                    Component name = McaCompat.getVillagerDisplayName(target);
                    ActionLens.Result explanation;
                    if (progress.hasTalkedTo(target.m_20148_())) {
                        explanation = lens(ActionLens.Verdict.ALREADY, t("mcaquests.lens.talk.already", name, title));
                    } else if (!counts(level, state, target)) {
                        explanation = lens(ActionLens.Verdict.NO, t("mcaquests.lens.talk.wrong_place", name, title));
                    } else {
                        explanation = lens(ActionLens.Verdict.COUNTS, t("mcaquests.lens.talk.counts", name, title), t("mcaquests.lens.talk.progress", objective.current(progress), objective.requiredFor(progress)));
                    }
                    result = ActionLens.better(result, explanation);
                } else if (objective instanceof ProjectKillObjective kill
                        && kill.matches(target)) {
                    // A matching kill target gets EXPECTED inside the scope widened by the border
                    // margin. Outside it, the message gives the distance in blocks outside, shown
                    // as at least 1.
                    boolean inside = ProjectManager.inScopeAt(
                            level, state, target.m_20183_(), kill.borderMargin());
                    ActionLens.Result explanation = inside
                            ? lens(ActionLens.Verdict.EXPECTED, t("mcaquests.lens.defeat.counts", target.m_5446_(), title))
                            : lens(ActionLens.Verdict.NO, t("mcaquests.lens.defeat.outside", target.m_5446_(), Math.max(1, ProjectManager.geometry(level, state, kill.borderMargin()).blocksOutside(target.m_20183_()))));
                    result = ActionLens.better(result, explanation);
                }
            }
        }
        return result;
    }

    /** Explain a block about to be placed against all active projects. */
    public static ActionLens.Result inspectBlock(ServerPlayer player, ServerLevel level,
                                                 @Nullable BlockState placed, BlockPos pos) {
        // Mirrors `inspectEntity` for a block placement at pos. A null block state yields
        // UNRELATED without looking at any project.
        ActionLens.Result result = ActionLens.Result.UNRELATED;
        MinecraftServer server = player.m_20194_();
        if (server == null || placed == null) return result;
        for (ProjectState state : ProjectManager.participating(player)) {
            ProjectDefinition definition = ProjectRegistry.get(state.projectId()).orElse(null);
            if (definition == null || state.currentPhase() < 0
                    || state.currentPhase() >= definition.phaseCount()
                    || ProjectManager.levelOf(server, state) != level
                    || ProjectDrift.drifted(state, definition)
                    || ProjectManager.villageGone(server, state)) continue;
            ProjectPhase phase = definition.phase(state.currentPhase());
            Component title = definition.displayTitle();
            for (int index = 0; index < Math.min(phase.objectives().size(),
                    state.progressCount()); index++) {
                // Only unsatisfied place objectives whose block matches what is being placed are
                // considered.
                if (!(phase.objectives().get(index) instanceof ProjectPlaceBlockObjective place)
                        || !place.matches(placed) || place.isSatisfied(state.progress(index))) continue;
                SharedObjectiveProgress progress = state.progress(index);
                int cap = ProjectManager.contributionCap(place);
                ActionLens.Result explanation;
                // Checks run in order: outside the scope, then the player's cap, then an already
                // used position, then EXPECTED. A capped player placing outside therefore sees the
                // outside message.
                if (!ProjectManager.inScopeAt(level, state, pos, place.borderMargin())) {
                    // The blocks-outside figure is shown as at least 1, so the message never
                    // reports being zero blocks away.
                    explanation = lens(ActionLens.Verdict.NO, t("mcaquests.lens.place.outside", Math.max(1, ProjectManager.geometry(level, state, place.borderMargin()).blocksOutside(pos))), t("mcaquests.lens.place.move"));
                } else if (cap > 0
                        && progress.contributionOf(player.m_20148_()) >= cap) {
                    explanation = lens(ActionLens.Verdict.NOT_YET, t("mcaquests.guide.project.capped"));
                } else if (progress.hasPlaced(pos)) {
                    explanation = lens(ActionLens.Verdict.ALREADY, t("mcaquests.lens.place.already", title));
                } else {
                    explanation = lens(ActionLens.Verdict.EXPECTED, t("mcaquests.lens.place.expected", placed.m_60734_().m_49954_(), title), t("mcaquests.lens.place.inside_new"));
                }
                result = ActionLens.better(result, explanation);
            }
        }
        return result;
    }

    /**
     * Packs a verdict, a headline and any extra lines into an ActionLens result.
     */
    private static ActionLens.Result lens(
            ActionLens.Verdict verdict, Component headline, Component... lines) {
        return new ActionLens.Result(verdict, headline, List.of(lines));
    }
}
