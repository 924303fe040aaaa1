package dev.selradex.mcaquests.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the mod's screens: a light panel in the middle of the window with the title on top, a scrolled
 * content well and a footer row for buttons.
 */
public abstract class McaQuestsScreen extends Screen {
    private static final int SCROLL_STEP = 12;

    /** The scroll state of the content well. */
    protected final ScrollView view = new ScrollView();
    private final List<Scrolled> scrolled = new ArrayList<>();

    private record Scrolled(AbstractWidget widget, int contentY, int height) {
    }

    protected McaQuestsScreen(Component title) {
        super(title);
    }

    @Override
    protected void m_7856_() {
        scrolled.clear();
    }

    private int panelWidth() {
        return Math.min(360, width - 16);
    }

    protected int centerX() {
        return width / 2;
    }

    protected int contentLeft() {
        return centerX() - panelWidth() / 2 + 6;
    }

    protected int contentRight() {
        return centerX() + panelWidth() / 2 - 6;
    }

    protected int contentWidth() {
        return contentRight() - contentLeft();
    }

    /** Just below the title. */
    protected int contentTop() {
        return 26;
    }

    protected int footerButtonY() {
        return height - 28;
    }

    protected int wellTop() {
        return contentTop();
    }

    protected int wellBottom() {
        return footerButtonY() - 4;
    }

    /** The panel and the screen's title. */
    protected void renderPanel(GuiGraphics graphics) {
        graphics.m_280509_(centerX() - panelWidth() / 2, 6, centerX() + panelWidth() / 2, height - 4, 0xFFE8E0D0);
        centered(graphics, title, centerX(), 12, 0x2C5C8A);
    }

    protected void centered(GuiGraphics graphics, Component text, int x, int y, int colour) {
        graphics.m_280614_(f_96547_, text, x - f_96547_.m_92852_(text) / 2, y, colour, false);
    }

    protected void renderEmptyState(GuiGraphics graphics, Component message) {
        CardText.draw(graphics, f_96547_, message, contentLeft(), (wellTop() + wellBottom()) / 2 - 4, contentWidth(),
                0x707070);
    }

    /** Adds a widget that scrolls with the content; it sits at {@code contentY} of the well. */
    protected void addScrolledWidget(AbstractWidget widget, int contentY, int height) {
        Scrolled each = new Scrolled(widget, contentY, height);
        scrolled.add(each);
        place(each);
        m_142416_(widget);
    }

    /** Moves the scrolled widgets to the scroll position; those not wholly inside the well are hidden. */
    protected void applyScrolledVisibility() {
        scrolled.forEach(this::place);
    }

    private void place(Scrolled each) {
        int y = view.screenY(each.contentY());
        each.widget().setY(y);
        each.widget().visible = y >= wellTop() && y + each.height() <= wellBottom();
    }

    protected void beginContentClip(GuiGraphics graphics) {
        graphics.enableScissor(contentLeft() - 2, wellTop(), contentRight() + 2, wellBottom());
    }

    protected void endContentClip(GuiGraphics graphics) {
        graphics.disableScissor();
    }

    /** A thin bar right of the well when the content is taller than it. */
    protected void renderScrollbar(GuiGraphics graphics, int mouseX, int mouseY) {
        int well = wellBottom() - wellTop();
        if (view.contentHeight <= well) {
            return;
        }
        int thumb = Math.max(10, well * well / view.contentHeight);
        int top = wellTop() + (well - thumb) * view.scroll / (view.contentHeight - well);
        graphics.m_280509_(contentRight() + 2, wellTop(), contentRight() + 4, wellBottom(), 0xFFB0A890);
        graphics.m_280509_(contentRight() + 2, top, contentRight() + 4, top + thumb, 0xFF606060);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (!super.mouseScrolled(mouseX, mouseY, delta)) {
            view.scrollTo(view.scroll - (int) (delta * SCROLL_STEP));
            applyScrolledVisibility();
        }
        return true;
    }

    /** Where the content is scrolled to, in pixels from its top. */
    protected final class ScrollView {
        private int contentHeight;
        private int scroll;

        public void setContentHeight(int contentHeight) {
            this.contentHeight = contentHeight;
            scrollTo(scroll);
        }

        public void scrollTo(int contentY) {
            scroll = Math.max(0, Math.min(contentY, contentHeight - (wellBottom() - wellTop())));
        }

        public int screenY(int contentY) {
            return wellTop() + contentY - scroll;
        }
    }
}
