/*
 * Carries a task, its objective guides and two lists of lines across the network, with caps
 * applied both on construction and on read. encode writes the task, the objective count and each
 * objective, then both line lists. decode reads them back in the same order and rejects counts
 * outside 0..MAX_OBJECTIVES.
 */
package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.guide.ObjectiveGuide;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

/**
 * Guidance detail sent over the network: the current task, the objective
 * guides, recent lines and explanatory notes.
 */
public record GuideDetail(TaskGuide task,
                          List<ObjectiveGuide> objectives,
                          List<Component> recent,
                          List<Component> notes) {

    /**
     * Shared by the constructor's trim and decode's bounds check, so a detail encoded from this
     * record passes the check when read.
     */
    public static final int MAX_OBJECTIVES = 32;

    /**
     * Excess entries are dropped silently, keeping the first ones, and each list is stored as an
     * unmodifiable copy. List.copyOf also rejects null elements.
     */
    public GuideDetail {
        objectives = objectives.size() > MAX_OBJECTIVES
                ? List.copyOf(objectives.subList(0, MAX_OBJECTIVES)) : List.copyOf(objectives);
        recent = recent.size() > ObjectiveGuide.MAX_LINES
                ? List.copyOf(recent.subList(0, ObjectiveGuide.MAX_LINES)) : List.copyOf(recent);
        notes = notes.size() > ObjectiveGuide.MAX_LINES
                ? List.copyOf(notes.subList(0, ObjectiveGuide.MAX_LINES)) : List.copyOf(notes);
    }

    public static void encode(FriendlyByteBuf buf, GuideDetail detail) {
        TaskGuide.encode(buf, detail.task);
        buf.m_130130_(detail.objectives.size());
        for (ObjectiveGuide objective : detail.objectives) {
            ObjectiveGuide.encode(buf, objective);
        }
        ObjectiveGuide.writeLines(buf, detail.recent);
        ObjectiveGuide.writeLines(buf, detail.notes);
    }

    public static GuideDetail decode(FriendlyByteBuf buf) {
        TaskGuide task = TaskGuide.decode(buf);
        // The count is checked before the list is allocated, so an out-of-range value cannot size
        // it.
        int size = buf.m_130242_();
        if (size < 0 || size > MAX_OBJECTIVES) {
            throw new DecoderException(
                    "guide objective count out of bounds: " + size);
        }
        List<ObjectiveGuide> objectives = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            objectives.add(ObjectiveGuide.decode(buf));
        }
        List<Component> recent = ObjectiveGuide.readLines(buf);
        List<Component> notes = ObjectiveGuide.readLines(buf);
        return new GuideDetail(task, objectives, recent, notes);
    }
}
