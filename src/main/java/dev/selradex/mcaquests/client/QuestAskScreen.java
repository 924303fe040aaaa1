/*
 * Shows one button for each hint question about a quest that a villager is tied to. Choosing a
 * button sends the question to the server, together with the villager's UUID and the quest's
 * instance key, then returns to the parent screen. Back and closing also go to the parent.
 */
package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.api.guide.HintQuestion;
import dev.selradex.mcaquests.client.gui.McaButton;
import dev.selradex.mcaquests.network.QuestHintC2SPacket;
import dev.selradex.mcaquests.network.QuestNetwork;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class QuestAskScreen extends McaQuestsScreen {
    private final Screen parent;
    private final UUID villagerUuid;
    private final String instanceKey;
    private final Component questTitle;

    public QuestAskScreen(Screen parent, UUID villagerUuid, String instanceKey, Component questTitle) {
        super(Component.m_237115_("mcaquests.screen.ask.title"));
        this.parent = parent;
        this.villagerUuid = villagerUuid;
        this.instanceKey = instanceKey;
        this.questTitle = questTitle;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The width is capped at 220 but shrinks on a narrow content area, leaving 5 pixels on
        // each side. For example, a content width of 180 gives 170.
        int width = Math.min(220, contentWidth() - 10);
        int x = centerX() - width / 2;
        int y = contentTop() + 18;
        for (HintQuestion question : HintQuestion.values()) {
            m_142416_(McaButton.create(Component.m_237115_(question.key()), button -> {
                // The screen does not wait for an answer; it goes straight back to the parent.
                QuestNetwork.CHANNEL.sendToServer(new QuestHintC2SPacket(villagerUuid, instanceKey, question));
                f_96541_.m_91152_(parent);
            }).bounds(x, y, width, 20).build());
            // Each 20-pixel button is followed by a 4-pixel gap.
            y += 24;
        }
        m_142416_(McaButton.create(Component.m_237115_("mcaquests.button.back"), button -> f_96541_.m_91152_(parent))
                .bounds(centerX() - 50, footerButtonY(), 100, 20).build());
    }

    @Override
    public void m_7379_() {
        // Closing returns to the parent screen instead of leaving the GUI.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background, panel and title are drawn first, so the buttons drawn by super appear on
        // top.
        m_280273_(graphics);
        renderPanel(graphics);
        centered(graphics, questTitle, centerX(), contentTop() + 4, 0x404040);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
