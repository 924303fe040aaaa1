/*
 * A screen that shows one villager's quest menu packet: a status line, the title, the description
 * and the bullet lines, drawn top-down in render with each draw returning the next y. Layout adds
 * the action buttons that the status allows and a Close button, and centres the row on the screen.
 * A press sends the chosen action with the villager and quest id to the server and leaves the
 * screen open.
 */
package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.client.gui.McaButton;
import dev.selradex.mcaquests.network.QuestMenuActionC2SPacket;
import dev.selradex.mcaquests.network.QuestMenuS2CPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.quest.QuestMenuStatus;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A villager's quest menu as the server sent it: an offer with Accept and Decline, a ready quest with Turn in,
 * otherwise the quest's state. Each answer goes to the server, which sends the menu again.
 */
public class QuestMenuScreen extends McaQuestsScreen {
    private final QuestMenuS2CPacket menu;

    public QuestMenuScreen(QuestMenuS2CPacket menu) {
        super(menu.villagerName());
        this.menu = menu;
    }

    public QuestMenuS2CPacket menu() {
        return menu;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int y = footerButtonY();
        // Buttons are 100 wide with 4 px gaps. An offer gives Accept, Decline and Close spanning
        // centre -154 to +154. A ready quest gives Turn in and Close spanning -102 to +102. Any
        // other status leaves Close alone at centre -50.
        if (menu.status() == QuestMenuStatus.OFFER) {
            button("accept", "Accept", centerX() - 154, y, QuestMenuActionC2SPacket.Action.ACCEPT);
            button("decline", "Decline", centerX() - 50, y, QuestMenuActionC2SPacket.Action.DECLINE);
        } else if (menu.status() == QuestMenuStatus.READY) {
            button("turn_in", "Turn in", centerX() - 102, y, QuestMenuActionC2SPacket.Action.TURN_IN);
        }
        int closeX = menu.status() == QuestMenuStatus.OFFER ? centerX() + 54
                : menu.status() == QuestMenuStatus.READY ? centerX() + 2 : centerX() - 50;
        m_142416_(McaButton.create(Component.m_264642_("mcaquests.button.close", "Close"), b -> m_7379_())
                .bounds(closeX, y, 100, 20).build());
    }

    private void button(String key, String fallback, int x, int y, QuestMenuActionC2SPacket.Action action) {
        // The press sends a packet only when the menu carries a quest id; with no id the button
        // does nothing.
        m_142416_(McaButton.create(Component.m_264642_("mcaquests.menu.button." + key, fallback),
                b -> menu.questId().ifPresent(id -> QuestNetwork.CHANNEL.sendToServer(
                        new QuestMenuActionC2SPacket(menu.villagerUuid(), id, action))))
                .bounds(x, y, 100, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        renderPanel(graphics);
        int x = contentLeft();
        int w = contentWidth();
        // The enum name in lower case forms the key suffix, so IN_PROGRESS reads
        // mcaquests.menu.status.in_progress.
        String status = menu.status().name().toLowerCase(Locale.ROOT);
        int y = CardText.draw(graphics, f_96547_, Component.m_264642_("mcaquests.menu.status." + status,
                switch (menu.status()) {
                    case NO_QUESTS -> "No quests for you right now.";
                    case OFFER -> "Offers you a quest:";
                    case IN_PROGRESS -> "Your quest is in progress:";
                    case READY -> "Ready to hand in:";
                    case BLOCKED -> "Your quest is paused:";
                }), x, contentTop(), w, 0x707070);
        y = CardText.draw(graphics, f_96547_, menu.title(), x, y + 2, w, 0x404040);
        // A 2 px gap separates title and description, and another 2 px comes after the description
        // before the bullet lines.
        y = CardText.draw(graphics, f_96547_, menu.description(), x, y + 2, w, 0x555555) + 2;
        for (Component line : menu.lines()) {
            y = CardText.draw(graphics, f_96547_, Component.m_237113_("- ").m_7220_(line), x, y, w, 0x404040);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
