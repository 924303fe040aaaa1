// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.narration.NarratedElementType: what part of a screen a narration line is.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    HINT
}
