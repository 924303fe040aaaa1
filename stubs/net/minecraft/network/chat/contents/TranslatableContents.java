// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.contents.TranslatableContents: a translation key with arguments.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/**
 * Renders the language entry (or else the fallback) with %s / %1$s / %% filled from the arguments.
 * With neither, it renders the key alone.
 */
public final class TranslatableContents implements ComponentContents {
    private static final Object[] NO_ARGS = new Object[0];

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? NO_ARGS : args;
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getFallback() {
        return fallback;
    }

    /** getArgs */
    public Object[] m_237523_() {
        return args;
    }

    /**
     * Minecraft caches the split parts and redoes them only when the language instance changes;
     * this splits the format again on every visit, with the same parts as the result.
     */
    private List<FormattedText> decompose() {
        Language language = Language.getInstance();
        List<FormattedText> parts = new ArrayList<>();
        String format = language.getOrDefault(key, fallback != null ? fallback : key);
        if (!format(format, parts)) {
            parts.clear();
            parts.add(FormattedText.of(format));
        }
        return parts;
    }

    /** Splits the format at its placeholders; false when a placeholder is malformed or out of range. */
    private boolean format(String format, List<FormattedText> parts) {
        int next = 0;
        int start = 0;
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if (c != '%') {
                i++;
                continue;
            }
            if (i > start) {
                parts.add(FormattedText.of(format.substring(start, i)));
            }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) {
                j++;
            }
            if (j < format.length() && format.charAt(j) == '%' && j == i + 1) {
                parts.add(FormattedText.of("%"));
                i = j + 1;
            } else if (j < format.length() && format.charAt(j) == 's' && j == i + 1) {
                if (next >= args.length) {
                    return false;
                }
                parts.add(argument(next++));
                i = j + 1;
            } else if (j + 1 < format.length() && j > i + 1 && format.charAt(j) == '$' && format.charAt(j + 1) == 's') {
                int index = Integer.parseInt(format.substring(i + 1, j)) - 1;
                if (index < 0 || index >= args.length) {
                    return false;
                }
                parts.add(argument(index));
                i = j + 2;
            } else {
                return false;
            }
            start = i;
        }
        if (start < format.length()) {
            parts.add(FormattedText.of(format.substring(start)));
        }
        return true;
    }

    private FormattedText argument(int index) {
        Object arg = args[index];
        return arg instanceof Component component ? component : FormattedText.of(String.valueOf(arg));
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer, style);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TranslatableContents contents && key.equals(contents.key)
                && Objects.equals(fallback, contents.fallback) && Arrays.equals(args, contents.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', fallback=" + fallback + ", args=" + Arrays.toString(args) + "}";
    }
}
