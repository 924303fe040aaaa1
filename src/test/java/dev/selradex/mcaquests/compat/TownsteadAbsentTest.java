/*
 * Checks that when the Townstead integration is not present, quests that need it cannot be
 * accepted and report why. Both Townstead quests are sent as accept requests through the client
 * channel, and each one's first objective gives the same unofferable reason. After one
 * availability reconcile period, the client's quest list is still empty.
 */
package dev.selradex.mcaquests.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.client.ClientQuestData;
import dev.selradex.mcaquests.data.QuestRegistry;
import dev.selradex.mcaquests.network.QuestMenuActionC2SPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.quest.condition.QuestContext;

import forge.net.mca.entity.VillagerEntityMCA;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.Test;

class TownsteadAbsentTest {
    @Test
    void withoutTownsteadItsQuestsAreWithheldWithTheirReason() {
        ForgeLauncher game = TestGame.start("townstead");
        VillagerEntityMCA giver = TestGame.villager(game, "V", "townstead:tester", TestGame.village(game, "A"));
        for (String quest : new String[] {"work", "need"}) {
            ResourceLocation id = new ResourceLocation("t7", quest);
            // The accept goes through the network packet, as a client menu click would, rather
            // than calling the quest manager directly.
            QuestNetwork.CHANNEL.sendToServer(new QuestMenuActionC2SPacket(giver.m_20148_(), id,
                    QuestMenuActionC2SPacket.Action.ACCEPT));
            // The reason comes from the first objective, checked against this player and giver.
            assertEquals("Needs Townstead, which can't be used here", QuestRegistry.get(id).orElseThrow().objectives()
                    .get(0).unofferableReason(new QuestContext(game.player, giver)).orElseThrow().getString());
        }
        // Runs one full reconcile period so any late availability change would have reached the
        // client before the empty list is checked.
        game.tick(TownsteadFeatureAvailability.RECONCILE_TICKS);
        assertTrue(ClientQuestData.active().isEmpty());
    }
}
