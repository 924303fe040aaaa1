/*
 * Draws a sponsor's project menu from one server packet and turns button clicks into project
 * actions. The init override lays out one card per project, stacking them down the panel. The
 * render pass walks the same cards with the same cardHeight, so each card's text lines up with its
 * button. The screen keeps no state but the packet, and any refresh arrives as a new screen with a
 * new packet.
 */
package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.client.gui.McaButton;
import dev.selradex.mcaquests.network.ProjectActionC2SPacket;
import dev.selradex.mcaquests.network.ProjectMenuS2CPacket;
import dev.selradex.mcaquests.network.ProjectMenuStatus;
import dev.selradex.mcaquests.network.ProjectObjectiveLine;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.project.ProjectLogEntry;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A sponsor's project menu as the server sent it: each of its village's projects with its phase
 * and state, and Join (an offer) or Donate (a project in progress). Each answer goes to the
 * server, which sends the menu again.
 */
public class ProjectMenuScreen extends McaQuestsScreen {
    private final ProjectMenuS2CPacket menu;

    public ProjectMenuScreen(ProjectMenuS2CPacket menu) {
        super(menu.villagerName());
        this.menu = menu;
    }

    public ProjectMenuS2CPacket menu() {
        return menu;
    }

    /**
     * Runs on every open or resize; the super call first clears the scrolled-widget list kept by
     * the base class.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int y = contentTop();
        for (ProjectMenuS2CPacket.Card card : menu.cards()) {
            // An OFFER card gets Join. Every other status gets Donate, which is added only when
            // the card allows donations.
            ProjectActionC2SPacket.Action action = card.status() == ProjectMenuStatus.OFFER
                    ? ProjectActionC2SPacket.Action.JOIN : ProjectActionC2SPacket.Action.DONATE;
            if (action == ProjectActionC2SPacket.Action.JOIN || card.donations()) {
                McaButton button = McaButton.create(action == ProjectActionC2SPacket.Action.JOIN
                                ? Component.m_264642_("mcaquests.project.button.join", "Join")
                                : Component.m_264642_("mcaquests.project.button.donate", "Donate"),
                        b -> QuestNetwork.CHANNEL.sendToServer(new ProjectActionC2SPacket(card.project().instanceKey(), action)))
                        .bounds(contentLeft() + contentWidth() - 80, y, 80, 20).build();
                // A finished project still shows its button, but greyed out.
                button.active = card.status() != ProjectMenuStatus.COMPLETE;
                m_142416_(button);
            }
            // This must match the step in the render pass, or the buttons drift away from their
            // cards.
            y += cardHeight(card);
        }
        m_142416_(McaButton.create(Component.m_264642_("mcaquests.button.close", "Close"), b -> m_7379_())
                .bounds(centerX() - 50, footerButtonY(), 100, 20).build());
    }

    private static Component heading(ProjectLogEntry project) {
        return Component.m_237113_("").m_7220_(project.title()).m_7220_(Component.m_237113_(" - ")).m_7220_(project.phaseLabel());
    }

    private static Component line(ProjectObjectiveLine objective) {
        // The line reads like "- 3/10 " followed by the label, using the shared count against the
        // required count.
        return Component.m_237113_("- " + objective.sharedCurrent() + "/" + objective.required() + " ").m_7220_(objective.label());
    }

    /** A card's wrapped heading and objective lines, at least a button high, and the gap below it. */
    private int cardHeight(ProjectMenuS2CPacket.Card card) {
        // Example with a 9-pixel line height: a one-line heading gives 13, and two one-line
        // objectives bring it to 31. max(31, 20) + 6 then makes 37.
        int w = contentWidth() - 84;
        int height = CardText.height(f_96547_, heading(card.project()), w) + 4;
        for (ProjectObjectiveLine objective : card.project().objectives()) {
            height += CardText.height(f_96547_, line(objective), w);
        }
        return Math.max(height, 20) + 6;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background and panel are drawn first, then card text; the super call last draws the
        // buttons on top.
        m_280273_(graphics);
        renderPanel(graphics);
        int x = contentLeft();
        int w = contentWidth() - 84;
        int y = contentTop();
        for (ProjectMenuS2CPacket.Card card : menu.cards()) {
            int lineY = CardText.draw(graphics, f_96547_, heading(card.project()), x, y, w, 0x404040) + 4;
            for (ProjectObjectiveLine objective : card.project().objectives()) {
                lineY = CardText.draw(graphics, f_96547_, line(objective), x, lineY, w, 0x555555);
            }
            y += cardHeight(card);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
