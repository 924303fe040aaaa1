// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.Screen: a full-window menu with widgets, laid out by init.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft.setScreen (and on resize): takes the client and size, then rebuilds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.width = width;
        this.height = height;
        m_232761_();
    }

    /** init: adds the widgets; width, height, minecraft and font are set. */
    protected void m_7856_() {
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        clearWidgets();
        m_7856_();
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** The widgets taking input, in the order they were added. */
    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** tick: once per client tick while open. */
    public void m_86600_() {
    }

    /** onClose: leaves the screen. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }

    /** render: draws the widgets; subclasses draw their content first. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground: darkens the world behind the screen, or a dark backdrop when there is no world. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, width, height, f_96541_.f_91073_ != null ? 0xC0101010 : 0xFF2B2B2B);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    /** updateNarratedWidget: adds the narration of what the player is on. */
    protected void m_142227_(NarrationElementOutput output) {
    }
}
