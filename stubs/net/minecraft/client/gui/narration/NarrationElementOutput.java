// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.narration.NarrationElementOutput: collects a screen's narration lines.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface NarrationElementOutput {
    /** add */
    void m_169146_(NarratedElementType type, Component contents);
}
