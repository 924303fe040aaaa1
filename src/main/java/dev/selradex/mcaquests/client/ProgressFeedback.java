package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.McaQuestsConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.sounds.SoundEvents;

/**
 * Keeps a handful of recent quest progress lines for display on screen.
 *
 * <p>Chat tells a player once and scrolls away; these lines stay on screen
 * for a configured time while they work.</p>
 *
 * <p>The list is replaced whole, never modified in place, and held in a
 * volatile field so readers never see a half-built list.</p>
 */
public final class ProgressFeedback {
    private static final int MAX_LINES = 3;

    /**
     * until is a wall-clock millisecond deadline after which the line is hidden.
     */
    private record Line(Component text, String subject, long until) {}

    private static volatile List<Line> lines = List.of();

    private ProgressFeedback() {}

    /**
     * Adds incoming progress lines.
     *
     * <p>A new line about a quest replaces the old one about the same quest
     * rather than stacking next to it. Only the newest {@value #MAX_LINES}
     * lines are kept.</p>
     */
    public static void show(List<Component> incoming) {
        if (incoming.isEmpty() || !McaQuestsConfig.CLIENT.showProgressFeedback.get()) {
            return;
        }
        // Every line in one batch gets the same deadline. For example, 5 seconds means now + 5000
        // ms.
        long until = System.currentTimeMillis()
                + McaQuestsConfig.CLIENT.progressFeedbackSeconds.get() * 1000L;
        // A copy is built and published whole; the list being read is never changed.
        List<Line> next = new ArrayList<>(lines);
        for (Component text : incoming) {
            String subject = subjectOf(text);
            // Removing before adding moves a repeated subject to the end with a fresh deadline.
            // Duplicates within a single batch collapse to the last one.
            next.removeIf(line -> line.subject().equals(subject));
            next.add(new Line(text, subject, until));
        }
        // The oldest lines sit at index 0. For example, 2 held lines plus 3 new distinct ones
        // leaves only the 3 new ones.
        while (next.size() > MAX_LINES) {
            next.remove(0);
        }
        lines = List.copyOf(next);

        // A soft tone, played once per batch, when both quest sounds and the
        // progress sound are enabled.
        if (McaQuestsConfig.CLIENT.playQuestSounds.get()
                && McaQuestsConfig.CLIENT.progressFeedbackSound.get()) {
            Minecraft.m_91087_().m_91106_()
                    .m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11871_, 1.4F, 0.35F));
        }
        // Only the newest line is spoken.
        if (McaQuestsConfig.CLIENT.narrateGuidance.get()) {
            // There is always at least one entry here, because an empty batch returned at the top.
            Minecraft.m_91087_().m_240477_().m_168785_(incoming.get(incoming.size() - 1));
        }
    }

    /**
     * What a progress line is *about*, for replacement purposes.
     *
     * <p>The first argument of a translatable line is taken as its subject.
     * Failing that, the whole rendered line.</p>
     */
    private static String subjectOf(Component text) {
        if (text.m_214077_() instanceof TranslatableContents translatable
                && translatable.m_237523_().length > 0) {
            Object first = translatable.m_237523_()[0];
            // The argument may be a Component or a plain value; unwrap both.
            return first instanceof Component component ? component.getString() : String.valueOf(first);
        }
        // Lines without arguments replace each other only when their text is identical.
        return text.getString();
    }

    /** Lines still worth showing; the list is cleared once every line has expired. */
    public static List<Component> current() {
        List<Line> held = lines;
        if (held.isEmpty()) {
            return List.of();
        }
        long now = System.currentTimeMillis();
        List<Component> live = new ArrayList<>(held.size());
        boolean expired = false;
        for (Line line : held) {
            // A line is hidden from the moment its deadline is reached.
            if (line.until() > now) {
                live.add(line.text());
            } else {
                expired = true;
            }
        }
        // The list is dropped only when every line has expired. A partly expired list is filtered
        // again on each call.
        if (expired && live.isEmpty()) {
            lines = List.of();
        }
        return live;
    }

    /** Clears everything. */
    public static void clear() {
        lines = List.of();
    }
}
