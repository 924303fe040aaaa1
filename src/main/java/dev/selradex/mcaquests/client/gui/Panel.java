package dev.selradex.mcaquests.client.gui;

import net.minecraft.client.gui.GuiGraphics;

/** Small drawing helpers shared by the mod's screens. */
public final class Panel {
    private static final int BAR_HEIGHT = 5;

    private Panel() {
    }

    public static int barHeight() {
        return BAR_HEIGHT;
    }

    /** Draws the sprite at its size times {@code scale}. */
    public static void iconScaled(GuiGraphics graphics, GuiTextures.Sprite icon, int x, int y, float scale) {
        graphics.blit(icon.texture(), x, y, Math.round(icon.width() * scale), Math.round(icon.height() * scale),
                0, 0, icon.width(), icon.height(), icon.width(), icon.height());
    }

    /** A progress bar: a dark track with the {@code current / max} part filled by the sprite. */
    public static void bar(GuiGraphics graphics, int x, int y, int width, int current, int max, GuiTextures.Sprite fill) {
        graphics.m_280509_(x, y, x + width, y + BAR_HEIGHT, 0xFF555555);
        int filled = width * Math.max(0, Math.min(current, max)) / Math.max(1, max);
        if (filled > 0) {
            graphics.blit(fill.texture(), x, y, 0, 0, filled, BAR_HEIGHT, fill.width(), fill.height());
        }
    }
}
