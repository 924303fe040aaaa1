// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.GuiGraphics: placeholder until the client stand-in is written.
package net.minecraft.client.gui;

public class GuiGraphics {
}
