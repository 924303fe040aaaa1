// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.Font: text metrics with fixed glyphs, 6 px wide and 9 px lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return GLYPH_WIDTH * text.codePointCount(0, text.length());
    }

    /** width of styled text */
    public int m_92852_(FormattedText text) {
        return width(text.getString());
    }

    /** width of a laid-out line */
    public int m_92724_(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((position, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return GLYPH_WIDTH * count[0];
    }

    /**
     * split: wraps the text into lines at most maxWidth wide, breaking at spaces (dropped) and newlines; a word
     * longer than a line is cut. Always at least one line.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<Integer> chars = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        collect(text, chars, styles);
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start < chars.size()) {
            int end = start;
            int lastSpace = -1;
            while (end < chars.size() && chars.get(end) != '\n' && end - start < perLine) {
                if (chars.get(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            int next = end;
            if (end < chars.size() && (chars.get(end) == '\n' || chars.get(end) == ' ')) {
                next = end + 1;
            } else if (end < chars.size() && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            }
            lines.add(slice(chars, styles, start, end));
            start = next;
        }
        if (lines.isEmpty()) {
            lines.add(FormattedCharSequence.EMPTY);
        }
        return lines;
    }

    /** The whole text as one line of styled code points, as drawing it needs. */
    static FormattedCharSequence sequence(FormattedText text) {
        List<Integer> chars = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        collect(text, chars, styles);
        return slice(chars, styles, 0, chars.size());
    }

    private static void collect(FormattedText text, List<Integer> chars, List<Style> styles) {
        text.visit((style, part) -> {
            part.codePoints().forEach(codePoint -> {
                chars.add(codePoint);
                styles.add(style);
            });
            return Optional.empty();
        }, Style.EMPTY);
    }

    private static FormattedCharSequence slice(List<Integer> chars, List<Style> styles, int from, int to) {
        List<Integer> lineChars = List.copyOf(chars.subList(from, to));
        List<Style> lineStyles = List.copyOf(styles.subList(from, to));
        return sink -> {
            for (int i = 0; i < lineChars.size(); i++) {
                if (!sink.accept(i, lineStyles.get(i), lineChars.get(i))) {
                    return false;
                }
            }
            return true;
        };
    }
}
