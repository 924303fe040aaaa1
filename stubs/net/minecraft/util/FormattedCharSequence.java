// Stand-in for Minecraft 1.20.1 net.minecraft.util.FormattedCharSequence: a line of styled code points, as fonts draw it.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);
}
