/*
 * Holds one objective's player-facing guide as a record and carries it across the network. The
 * compact constructor normalizes every input: null values become defaults, counts are clamped, and
 * lists become bounded copies. Builder stages values mutably, and build() sends them through that
 * same constructor, so direct construction, building and decoding all end in the same rules.
 * encode writes the fields in a fixed sequence, and decode reads them back in that sequence and
 * maps ordinals through each enum's byOrdinal fallback.
 */
package dev.selradex.mcaquests.api.guide;

import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

/**
 * Immutable, bounded player-facing guide for one objective. Keys are capped to
 * 64 characters and every list to eight entries. Enums are sent by ordinal.
 */
public record ObjectiveGuide(
        String key,
        int index,
        GuideVerb verb,
        Component summary,
        ExecutionStatus execution,
        LocationState location,
        ObservationQuality observation,
        int current,
        int required,
        ProgressUnit unit,
        ProgressKind kind,
        Component instruction,
        List<Component> counts,
        List<Component> blockers,
        List<Component> supplies,
        List<Component> people,
        List<Component> hints,
        Optional<Component> after,
        Optional<GuidanceTarget> target,
        TargetRole role) {
    /**
     * The constructor's bounded, writeLines and readLines all use this cap, so the stored size,
     * the written count and the largest accepted count always agree; changing it changes the wire
     * limit on both ends.
     */
    public static final int MAX_LINES = 8;
    /**
     * Also passed as the string limit in encode and decode, matching the constructor's truncation.
     */
    public static final int MAX_KEY = 64;

    public ObjectiveGuide {
        // A 70-character key keeps its first 64 characters and null becomes the empty string, so
        // encode never gets a null or over-long key.
        key = key == null ? "" : key.length() > MAX_KEY ? key.substring(0, MAX_KEY) : key;
        verb = verb == null ? GuideVerb.DO : verb;
        summary = summary == null ? Component.m_237119_() : summary;
        execution = execution == null ? ExecutionStatus.ACTIONABLE : execution;
        location = location == null ? LocationState.NONE : location;
        observation = observation == null ? ObservationQuality.UNKNOWN : observation;
        // Negative counts clamp to 0; for example, required -3 becomes 0, so counted() then
        // returns false.
        current = Math.max(0, current);
        required = Math.max(0, required);
        unit = unit == null ? ProgressUnit.STEPS : unit;
        kind = kind == null ? ProgressKind.ACCUMULATED : kind;
        instruction = instruction == null ? Component.m_237119_() : instruction;
        // Each list is replaced with an unmodifiable copy, so later changes to a Builder's lists
        // or to a decoded ArrayList cannot reach the record.
        counts = bounded(counts);
        blockers = bounded(blockers);
        supplies = bounded(supplies);
        people = bounded(people);
        hints = bounded(hints);
        // The Optional fields themselves may arrive null from callers; they become empty so that
        // encode can always write them.
        after = after == null ? Optional.empty() : after;
        target = target == null ? Optional.empty() : target;
        role = role == null ? TargetRole.ACTION_TARGET : role;
    }

    /**
     * Returns List.of() for null or empty input and otherwise copies at most MAX_LINES entries, so
     * 10 lines keep the first 8. List.copyOf rejects null entries, so a null line added through
     * the Builder makes build() throw NullPointerException.
     */
    private static List<Component> bounded(List<Component> lines) {
        if (lines == null || lines.isEmpty()) return List.of();
        return lines.size() > MAX_LINES ? List.copyOf(lines.subList(0, MAX_LINES))
                : List.copyOf(lines);
    }

    public boolean complete() {
        return execution == ExecutionStatus.COMPLETE;
    }

    public boolean actionable() {
        // BLOCKED counts as actionable alongside ACTIONABLE; WAITING, UNAVAILABLE, PAUSED,
        // COMPLETE and LOST do not.
        return execution == ExecutionStatus.ACTIONABLE || execution == ExecutionStatus.BLOCKED;
    }

    public boolean counted() {
        return required > 0;
    }

    /**
     * Seeds a new Builder with every field, re-adding each list entry and each present Optional,
     * so build() on it gives a guide with the same values, which can then be edited.
     */
    public Builder toBuilder() {
        Builder builder = new Builder(key, index)
                .verb(verb).summary(summary).execution(execution).location(location)
                .observation(observation).progress(current, required)
                .unit(unit, kind).instruction(instruction).role(role);
        counts.forEach(builder::counts); blockers.forEach(builder::blocker);
        supplies.forEach(builder::supply); people.forEach(builder::person);
        hints.forEach(builder::hint); after.ifPresent(builder::after);
        target.ifPresent(builder::target); return builder;
    }

    public static Builder builder(String key, int index) {
        return new Builder(key, index);
    }

    /**
     * This field sequence is the wire format: decode reads exactly the same sequence, so adding,
     * removing or reordering a field here must be mirrored there. Enums are written as ordinals,
     * so reordering constants in any of these enums changes what decode maps them to.
     */
    public static void encode(FriendlyByteBuf buf, ObjectiveGuide guide) {
        buf.m_130072_(guide.key, MAX_KEY);
        buf.m_130130_(guide.index);
        buf.m_130130_(guide.verb.ordinal());
        buf.m_130083_(guide.summary);
        buf.m_130130_(guide.execution.ordinal());
        buf.m_130130_(guide.location.ordinal());
        buf.m_130130_(guide.observation.ordinal());
        buf.m_130130_(guide.current);
        buf.m_130130_(guide.required);
        buf.m_130130_(guide.unit.ordinal());
        buf.m_130130_(guide.kind.ordinal());
        buf.m_130083_(guide.instruction);
        writeLines(buf, guide.counts);
        writeLines(buf, guide.blockers);
        writeLines(buf, guide.supplies);
        writeLines(buf, guide.people);
        writeLines(buf, guide.hints);
        buf.m_236835_(guide.after, FriendlyByteBuf::m_130083_);
        buf.m_236835_(guide.target, GuidanceTarget::encode);
        buf.m_130130_(guide.role.ordinal());
    }

    /**
     * Java evaluates the constructor arguments left to right, which is what keeps the reads in
     * encode's order. Out-of-range enum ordinals fall back through byOrdinal instead of failing,
     * and the constructor then clamps and truncates the decoded values again.
     */
    public static ObjectiveGuide decode(FriendlyByteBuf buf) {
        return new ObjectiveGuide(buf.m_130136_(MAX_KEY), buf.m_130242_(),
                GuideVerb.byOrdinal(buf.m_130242_()), buf.m_130238_(),
                ExecutionStatus.byOrdinal(buf.m_130242_()),
                LocationState.byOrdinal(buf.m_130242_()),
                ObservationQuality.byOrdinal(buf.m_130242_()), buf.m_130242_(),
                buf.m_130242_(),
                ProgressUnit.byOrdinal(buf.m_130242_()),
                ProgressKind.byOrdinal(buf.m_130242_()), buf.m_130238_(),
                readLines(buf), readLines(buf), readLines(buf), readLines(buf),
                readLines(buf), buf.m_236860_(FriendlyByteBuf::m_130238_),
                buf.m_236860_(GuidanceTarget::decode),
                TargetRole.byOrdinal(buf.m_130242_()));
    }

    public static void writeLines(FriendlyByteBuf buf, List<Component> lines) {
        // A longer list writes only MAX_LINES entries; for example, 12 lines write a count of 8
        // followed by the first 8 lines, so readLines always accepts the output.
        int size = Math.min(lines.size(), MAX_LINES);
        buf.m_130130_(size);
        for (int i = 0; i < size; i++) buf.m_130083_(lines.get(i));
    }

    public static List<Component> readLines(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        // A count outside 0..8 aborts decoding with DecoderException before the list is allocated
        // or any line is read.
        if (size < 0 || size > MAX_LINES)
            throw new DecoderException("guide line count out of bounds: " + size);
        List<Component> lines = new ArrayList<>(size);
        for (int i = 0; i < size; i++) lines.add(buf.m_130238_());
        return lines;
    }

    /**
     * Mutable staging area whose defaults match the record constructor's null defaults; since
     * build() goes through that constructor, a setter given null still ends as the default, so
     * verb(null) builds with DO.
     */
    public static final class Builder {
        private final String key;
        private final int index;
        private GuideVerb verb = GuideVerb.DO;
        private Component summary = Component.m_237119_();
        private ExecutionStatus execution = ExecutionStatus.ACTIONABLE;
        private LocationState location = LocationState.NONE;
        private ObservationQuality observation = ObservationQuality.UNKNOWN;
        private int current;
        private int required;
        private ProgressUnit unit = ProgressUnit.STEPS;
        private ProgressKind kind = ProgressKind.ACCUMULATED;
        private Component instruction = Component.m_237119_();
        private final List<Component> counts = new ArrayList<>();
        private final List<Component> blockers = new ArrayList<>();
        private final List<Component> supplies = new ArrayList<>();
        private final List<Component> people = new ArrayList<>();
        private final List<Component> hints = new ArrayList<>();
        private Optional<Component> after = Optional.empty();
        private Optional<GuidanceTarget> target = Optional.empty();
        private TargetRole role = TargetRole.ACTION_TARGET;

        private Builder(String key, int index) { this.key = key; this.index = index; }
        public Builder verb(GuideVerb value) { verb = value; return this; }
        public Builder summary(Component value) { summary = value; return this; }
        public Builder execution(ExecutionStatus value) { execution = value; return this; }
        public Builder location(LocationState value) { location = value; return this; }
        public Builder observation(ObservationQuality value) { observation = value; return this; }
        public Builder progress(int currentValue, int requiredValue) {
            current = currentValue; required = requiredValue; return this;
        }
        public Builder unit(ProgressUnit unitValue, ProgressKind kindValue) {
            unit = unitValue; kind = kindValue; return this;
        }
        public Builder instruction(Component value) { instruction = value; return this; }
        /**
         * The list adders append without any limit; entries past the eighth are dropped when
         * build() runs the constructor.
         */
        public Builder counts(Component line) { counts.add(line); return this; }
        public Builder blocker(Component line) { blockers.add(line); return this; }
        public Builder supply(Component line) { supplies.add(line); return this; }
        public Builder person(Component line) { people.add(line); return this; }
        public Builder hint(Component line) { hints.add(line); return this; }
        /**
         * after and target accept null and store an empty Optional, so a value that may be null
         * can be passed straight in.
         */
        public Builder after(Component value) { after = Optional.ofNullable(value); return this; }
        public Builder target(GuidanceTarget value) { target = Optional.ofNullable(value); return this; }
        public Builder noTarget() { target = Optional.empty(); return this; }
        public Builder role(TargetRole value) { role = value; return this; }
        /**
         * Also removes supplies that toBuilder copied in from an existing guide.
         */
        public Builder clearSupplies() { supplies.clear(); return this; }

        // Read access to values staged so far.
        public GuideVerb verb() { return verb; }
        /**
         * These getters return staged values before normalization, so execution() may be null and
         * current() negative until build() applies the defaults and clamping.
         */
        public ExecutionStatus execution() { return execution; }
        public LocationState location() { return location; }
        public Optional<GuidanceTarget> target() { return target; }
        public int current() { return current; }
        public int required() { return required; }

        /**
         * key and index are fixed when the Builder is created; every other field is whatever the
         * setters staged last.
         */
        public ObjectiveGuide build() {
            return new ObjectiveGuide(key, index, verb, summary, execution, location,
                    observation, current, required, unit, kind, instruction,
                    counts, blockers, supplies, people, hints, after,
                    target, role);
        }
    }
}
