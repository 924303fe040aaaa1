package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.guide.ExecutionStatus;
import dev.selradex.mcaquests.api.guide.GuideVerb;
import dev.selradex.mcaquests.api.guide.LocationState;
import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.api.guide.ProgressKind;
import dev.selradex.mcaquests.api.guide.ProgressUnit;
import dev.selradex.mcaquests.api.guide.TargetRole;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable guidance model for one active quest objective or project stage.
 * Guidance is a projection of the existing runtime state; it owns no
 * completion authority. The {@link #instanceKey} binds the model to one quest
 * instance.
 */
public record TaskGuide(
        Kind kind,
        String instanceKey,
        ResourceLocation id,
        UUID villagerUuid,
        Component title,
        String objectiveKey,
        int objectiveIndex,
        GuideVerb verb,
        ExecutionStatus execution,
        LocationState location,
        Component action,
        Optional<Component> detail,
        Optional<Component> after,
        int current,
        int required,
        ProgressUnit unit,
        ProgressKind progressKind,
        Optional<GuidanceTarget> target,
        TargetRole role,
        // A quest that can be started but isn't in progress yet.
        boolean ready,
        // Why a ready quest can't be started yet. Empty when there is none.
        Optional<Component> reason
) {
    /**
     * Constants travel as ordinals, so reordering them changes meaning for the receiving side; add
     * new ones at the end.
     */
    public enum Kind {
        QUEST, PROJECT;
        /** Defensive lookup: an unknown ordinal falls back to {@link #QUEST}. */
        static Kind byOrdinal(int i) {
            return i >= 0 && i < VALUES.length ? VALUES[i] : QUEST;
        }
        /**
         * Declared after the method, but static initialisation fills it before any call.
         */
        private static final Kind[] VALUES = values();
    }

    /** The "no villager" sentinel for guides not tied to a villager. */
    public static final UUID NO_VILLAGER = new UUID(0L, 0L);

    /**
     * Replaces nulls with defaults and clamps negative counts, so every
     * instance, including decoded ones, is well-formed.
     */
    public TaskGuide {
        // Decoded guides also pass through here, so these defaults apply to wire data too; kind
        // and id get no default.
        instanceKey = instanceKey == null ? "" : instanceKey;
        villagerUuid = villagerUuid == null ? NO_VILLAGER : villagerUuid;
        title = title == null ? Component.m_237119_() : title;
        objectiveKey = objectiveKey == null ? "" : objectiveKey;
        verb = verb == null ? GuideVerb.DO : verb;
        execution = execution == null ? ExecutionStatus.ACTIONABLE : execution;
        location = location == null ? LocationState.NONE : location;
        action = action == null ? Component.m_237119_() : action;
        detail = detail == null ? Optional.empty() : detail;
        after = after == null ? Optional.empty() : after;
        // objectiveIndex is not clamped because -1 means no objective.
        current = Math.max(0, current);
        required = Math.max(0, required);
        unit = unit == null ? ProgressUnit.STEPS : unit;
        progressKind = progressKind == null ? ProgressKind.ACCUMULATED : progressKind;
        target = target == null ? Optional.empty() : target;
        role = role == null ? TargetRole.ACTION_TARGET : role;
        reason = reason == null ? Optional.empty() : reason;
    }

    /** Largest wire string accepted for the per-instance key. */
    private static final int MAX_KEY = 256;

    /** Builds a guide from an objective description; the first blocker, else the
     *  first supply, becomes the detail. */
    public static TaskGuide of(Kind kind, String instanceKey, ResourceLocation id, UUID villagerUuid,
                               Component title, ObjectiveGuide guide) {
        // A blocker takes precedence over a supply; later entries of either list are not carried.
        Optional<Component> detail = !guide.blockers().isEmpty() ? Optional.of(guide.blockers().get(0))
                : !guide.supplies().isEmpty() ? Optional.of(guide.supplies().get(0))
                : Optional.empty();
        return new TaskGuide(kind, instanceKey, id, villagerUuid, title,
                guide.key(), guide.index(), guide.verb(), guide.execution(), guide.location(), guide.instruction(),
                detail, guide.after(), guide.current(), guide.required(), guide.unit(), guide.kind(),
                guide.target(), guide.role(), false, Optional.empty());
    }

    /** Guidance without an objective description: no objective key, index or progress. */
    public static TaskGuide state(Kind kind, String instanceKey, ResourceLocation id, UUID villagerUuid,
                                  Component title, GuideVerb verb, ExecutionStatus execution, LocationState location,
                                  Component action, Optional<Component> detail, Optional<GuidanceTarget> target,
                                  boolean ready) {
        // An index of -1 with a required count of 0 marks a guide without an objective
        // description.
        return new TaskGuide(kind, instanceKey, id, villagerUuid, title, "", -1, verb, execution, location, action,
                detail, Optional.empty(), 0, 0, ProgressUnit.STEPS, ProgressKind.ONCE, target,
                TargetRole.ACTION_TARGET, ready, Optional.empty());
    }

    /** This guide with its target removed. */
    public TaskGuide withoutTarget() {
        // Returns the same instance when there is no target to remove.
        if (target.isEmpty()) return this;
        return new TaskGuide(kind, instanceKey, id, villagerUuid, title, objectiveKey, objectiveIndex, verb,
                execution, location, action, detail, after, current, required, unit, progressKind,
                Optional.empty(), role, ready, reason);
    }

    /** This guide with the reason it can't be started yet attached. */
    public TaskGuide withReason(Component why) {
        // A null reason yields an empty Optional rather than a present one.
        return new TaskGuide(kind, instanceKey, id, villagerUuid, title, objectiveKey, objectiveIndex, verb,
                execution, location, action, detail, after, current, required, unit, progressKind,
                target, role, ready, Optional.ofNullable(why));
    }

    /**
     * A blocked objective still counts as actionable.
     */
    public boolean actionable() {
        return execution == ExecutionStatus.ACTIONABLE || execution == ExecutionStatus.BLOCKED;
    }

    /** Whether the target is something to draw rather than a bare instruction. */
    public boolean drawable() {
        // Instruction targets are present but not drawn.
        return target.isPresent() && target.get().kind() != GuidanceKind.INSTRUCTION;
    }

    /** The spatial part of this guide, if it has a target. */
    public Optional<ActiveGuidance> spatial() {
        return target.map(place -> new ActiveGuidance(id, villagerUuid, place,
                instanceKey, objectiveKey, verb, role, kind));
    }

    /**
     * Field order and string limits must match decode exactly; every enum travels as its ordinal.
     */
    public static void encode(FriendlyByteBuf buf, TaskGuide guide) {
        buf.m_130130_(guide.kind.ordinal());
        buf.m_130072_(guide.instanceKey, MAX_KEY);
        buf.m_130085_(guide.id);
        buf.m_130077_(guide.villagerUuid);
        buf.m_130083_(guide.title);
        buf.m_130072_(guide.objectiveKey, ObjectiveGuide.MAX_KEY);
        // Shifted by one so the -1 "no objective" index goes out as 0; decode subtracts one.
        buf.m_130130_(guide.objectiveIndex + 1);
        buf.m_130130_(guide.verb.ordinal());
        buf.m_130130_(guide.execution.ordinal());
        buf.m_130130_(guide.location.ordinal());
        buf.m_130083_(guide.action);
        buf.m_236835_(guide.detail, FriendlyByteBuf::m_130083_);
        buf.m_236835_(guide.after, FriendlyByteBuf::m_130083_);
        // Both counts are already clamped to zero or more by the constructor.
        buf.m_130130_(guide.current);
        buf.m_130130_(guide.required);
        buf.m_130130_(guide.unit.ordinal());
        buf.m_130130_(guide.progressKind.ordinal());
        buf.m_236835_(guide.target, GuidanceTarget::encode);
        buf.m_130130_(guide.role.ordinal());
        buf.writeBoolean(guide.ready);
        buf.m_236835_(guide.reason, FriendlyByteBuf::m_130083_);
    }

    public static TaskGuide decode(FriendlyByteBuf buf) {
        // Kind falls back to QUEST for an out-of-range ordinal, and the constructor then fills any
        // missing defaults.
        return new TaskGuide(Kind.byOrdinal(buf.m_130242_()), buf.m_130136_(MAX_KEY), buf.m_130281_(),
                buf.m_130259_(), buf.m_130238_(), buf.m_130136_(ObjectiveGuide.MAX_KEY), buf.m_130242_() - 1,
                GuideVerb.byOrdinal(buf.m_130242_()),
                ExecutionStatus.byOrdinal(buf.m_130242_()),
                LocationState.byOrdinal(buf.m_130242_()), buf.m_130238_(),
                buf.m_236860_(FriendlyByteBuf::m_130238_), buf.m_236860_(FriendlyByteBuf::m_130238_),
                buf.m_130242_(), buf.m_130242_(),
                ProgressUnit.byOrdinal(buf.m_130242_()), ProgressKind.byOrdinal(buf.m_130242_()),
                buf.m_236860_(GuidanceTarget::decode),
                TargetRole.byOrdinal(buf.m_130242_()), buf.readBoolean(),
                buf.m_236860_(FriendlyByteBuf::m_130238_));
    }
}
