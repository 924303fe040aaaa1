// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.platform.Window: the game window; headless, just its GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth = 427;
    private int guiScaledHeight = 240;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
