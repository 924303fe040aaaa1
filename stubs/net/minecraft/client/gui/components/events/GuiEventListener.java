// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.events.GuiEventListener: receives mouse and key input; true means handled.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}
