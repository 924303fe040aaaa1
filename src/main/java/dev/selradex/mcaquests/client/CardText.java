package dev.selradex.mcaquests.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Text wrapped to a width, drawn without shadow for the light panels. */
public final class CardText {
    private CardText() {
    }

    public static int height(Font font, Component text, int width) {
        return font.m_92923_(text, width).size() * font.lineHeight;
    }

    /** Draws the wrapped text and returns the y just below it. */
    public static int draw(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int colour) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            graphics.drawString(font, line, x, y, colour, false);
            y += font.lineHeight;
        }
        return y;
    }
}
