/*
 * Default guide wording and progress shape for an objective type. The factories at and anywhere
 * differ only in the spatial flag they set.
 */
package dev.selradex.mcaquests.api.guide;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Guide metadata for one objective type.
 *
 * @param spatial whether the objective is tied to a world location
 */
public record GuideProfile(
        GuideVerb verb,
        ProgressUnit unit,
        ProgressKind kind,
        Component instruction,
        List<Component> counts,
        boolean spatial) {
    /**
     * Null inputs become defaults and counts becomes an unmodifiable copy, so a profile built from
     * nulls reads DO, STEPS, ACCUMULATED and an empty instruction.
     */
    public GuideProfile {
        verb = verb == null ? GuideVerb.DO : verb;
        unit = unit == null ? ProgressUnit.STEPS : unit;
        kind = kind == null ? ProgressKind.ACCUMULATED : kind;
        instruction = instruction == null ? Component.m_237119_() : instruction;
        counts = counts == null ? List.of() : List.copyOf(counts);
    }

    /**
     * List.of over the varargs throws NullPointerException for a null array or a null entry,
     * unlike the canonical constructor, which turns a null list into an empty one.
     */
    public static GuideProfile at(GuideVerb verb, ProgressUnit unit, ProgressKind kind,
                                  Component instruction, Component... counts) {
        return new GuideProfile(verb, unit, kind, instruction, List.of(counts), true);
    }

    public static GuideProfile anywhere(GuideVerb verb, ProgressUnit unit, ProgressKind kind,
                                        Component instruction, Component... counts) {
        return new GuideProfile(verb, unit, kind, instruction, List.of(counts), false);
    }
}
