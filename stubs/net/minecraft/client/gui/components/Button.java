// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.Button: a clickable labelled button, drawn as a plain box.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A button whose onPress runs its callback at once, drawn as flat boxes rather than Minecraft's
 * textured sprite.
 */
public class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int face = !active ? 0xFF2E2E2E : isHovered ? 0xFF7C8EB8 : 0xFF6C6C6C;
        graphics.m_280509_(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        graphics.m_280509_(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, face);
        graphics.drawCenteredString(Minecraft.m_91087_().f_91062_, getMessage(), getX() + width / 2,
                getY() + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }
}
