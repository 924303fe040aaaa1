/*
 * Exercises the APIs other mods use: external contracts started, delivered, receipted and
 * cancelled through ExternalContractApi, a situation signal that becomes a village quest, and the
 * import of older standing into the reputation mod. All tests share one game and one player set up
 * in start, so state left by one test stays for the next; each test uses its own contract bindings
 * (order_1, bad, gone, import).
 */
package dev.selradex.mcaquests.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.api.ExternalContractApi.Result;
import dev.selradex.mcaquests.api.event.SituationResolvedEvent;
import dev.selradex.mcaquests.network.QuestMenuActionC2SPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.project.state.ProjectSavedData;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.quest.QuestMenuStatus;
import dev.selradex.mcaquests.quest.external.ExternalContracts;
import dev.selradex.mcaquests.quest.situation.SituationEngine;
import dev.selradex.mcaquests.quest.situation.SituationSignalType;
import dev.selradex.mcaquests.quest.situation.TriggerSignal;
import dev.selradex.mcaquests.quest.situation.VillagePlace;
import dev.selradex.mcareputation.api.LegacyImportRequest;
import dev.selradex.mcareputation.api.McaReputationApi;
import dev.selradex.mcareputation.community.CommunityKey;
import forge.net.mca.entity.VillagerEntityMCA;
import forge.net.mca.server.world.data.Village;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OtherModsTest {
    static ForgeLauncher game;
    static ServerPlayer p;

    @BeforeAll
    static void start() {
        // Marked as loaded before the game starts, so the mod starts with the reputation mod
        // present.
        ModList.get().add("mcareputation");
        game = TestGame.start("othermods");
        p = game.player;
    }

    static VillagerEntityMCA villager(Village home) {
        return TestGame.villager(game, "V", "minecraft:farmer", home);
    }

    /**
     * Each contract asks for a single row and offers one reward of 5 labelled by a JSON string;
     * the giver is named by UUID and the title is a JSON text component.
     */
    static Result start(String binding, VillagerEntityMCA giver, Map<String, Object> row) {
        return ExternalContractApi.start(p, "mymod", binding, giver.m_20148_(), "{\"text\":\"Bread run\"}",
                List.of(row), List.of(Map.of("label", "\"Gold\"", "amount", 5)));
    }

    static void act(VillagerEntityMCA v, ResourceLocation quest, QuestMenuActionC2SPacket.Action action) {
        // Sent as from the client, so the action goes through the same packet handling as a menu
        // click.
        QuestNetwork.CHANNEL.sendToServer(new QuestMenuActionC2SPacket(v.m_20148_(), quest, action));
    }

    @Test
    void contractIsDeliveredReceiptedAndAcknowledged() {
        VillagerEntityMCA v = villager(null);
        ResourceLocation old = new ResourceLocation("mymod", "old");
        // Registered before the contract completes, so a completion receipt is kept for this
        // consumer and can be moved at the end.
        McaQuestsApi.registerCompletionConsumer(old);
        Map<String, Object> bread = Map.of("item", "minecraft:bread", "count", 3);
        // Emptied first so the zero bread count after turn-in proves exactly the 3 required loaves
        // were taken.
        p.m_150109_().clearContent();
        assertEquals("STARTED", start("order_1", v, bread).status());
        // The same binding while the first is live is reported DUPLICATE, not started twice.
        assertEquals("DUPLICATE", start("order_1", v, bread).status());
        assertTrue(ExternalContractApi.rewardProgress(p, "mymod", "order_1", 0, "payable"));
        p.m_150109_().add(new ItemStack(Items.BREAD, 3));
        act(v, ExternalContracts.BASE, QuestMenuActionC2SPacket.Action.TURN_IN);
        assertEquals(0, p.m_150109_().countItem(Items.BREAD));
        List<ExternalContractApi.DeliveryReceipt> receipts = ExternalContractApi.deliveries(p, "mymod", 16);
        assertEquals(List.of("order_1", 3), List.of(receipts.get(0).binding(), receipts.get(0).count()));
        // Acknowledging removes the receipt, so the next read with the same limit of 16 comes back
        // empty.
        assertTrue(ExternalContractApi.acknowledgeDelivery(p, "mymod", receipts.get(0).receiptId()));
        assertTrue(ExternalContractApi.deliveries(p, "mymod", 16).isEmpty());
        assertEquals("COMPLETED", ExternalContractApi.status(p, "mymod", "order_1").status());
        // One completion receipt was held for the old consumer, so adopting it under the new name
        // moves 1.
        assertEquals(1, ExternalContractApi.adoptConsumer(p, old, new ResourceLocation("mymod", "new")));
    }

    @Test
    void badRowsUnknownBindingsAndCancelledContractsAreRefused() {
        VillagerEntityMCA v = villager(null);
        assertEquals("REFUSED", start("bad", v, Map.of("item", "minecraft:nope", "count", 1)).status());
        // A count given as the string "3" instead of a number is refused like an unknown item.
        assertEquals("REFUSED", start("bad", v, Map.of("item", "minecraft:bread", "count", "3")).status());
        // Refused starts leave no record: status and cancel both answer UNKNOWN and reward
        // progress is rejected.
        assertEquals("UNKNOWN", ExternalContractApi.status(p, "mymod", "bad").status());
        assertEquals("UNKNOWN", ExternalContractApi.cancel(p, "mymod", "bad").status());
        assertFalse(ExternalContractApi.rewardProgress(p, "mymod", "bad", 0, "paid"));
        assertEquals("STARTED", start("gone", v, Map.of("item", "minecraft:bread", "count", 1)).status());
        assertEquals("CANCELLED", ExternalContractApi.cancel(p, "mymod", "gone").status());
        assertEquals("CANCELLED", ExternalContractApi.status(p, "mymod", "gone").status());
        // A cancelled binding stays cancelled; starting it again is refused.
        assertEquals("REFUSED", start("gone", v, Map.of("item", "minecraft:bread", "count", 1)).status());
    }

    @Test
    void hungryVillageOffersItsSituationUntilResolved() {
        Village home = TestGame.village(game, "Hungry");
        VillagerEntityMCA v = villager(home);
        List<SituationResolvedEvent> resolved = new ArrayList<>();
        // Collects every SituationResolvedEvent posted from here on.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, SituationResolvedEvent.class, resolved::add);
        // Two residents of the village report hunger, each with its own level, which the test
        // expects to open the village's hunger situation from the othermods pack.
        SituationEngine.signal(new TriggerSignal(SituationSignalType.TOWNSTEAD_NEED,
                new VillagePlace(game.server.overworld(), home.getId()), "townstead:hunger",
                Map.of(UUID.randomUUID(), "famished", UUID.randomUUID(), "starving")));
        ResourceLocation quest = new ResourceLocation("t8", "situation/hunger");
        assertEquals(QuestMenuStatus.OFFER, QuestManager.menu(p, v).status());
        assertEquals(quest, QuestManager.menu(p, v).questId().orElseThrow());
        // Accepting, then turning in 2 bread resolves the situation; the 20 ticks let the
        // resolution be posted before it is checked.
        act(v, quest, QuestMenuActionC2SPacket.Action.ACCEPT);
        p.m_150109_().add(new ItemStack(Items.BREAD, 2));
        act(v, quest, QuestMenuActionC2SPacket.Action.TURN_IN);
        game.tick(20);
        assertEquals(SituationResolvedEvent.Resolution.SUCCESS, resolved.get(0).getResolution());
        assertEquals(new ResourceLocation("t8", "hunger"), resolved.get(0).getDefinitionId());
    }

    @Test
    void legacyStandingIsImportedForKnownCommunitiesOnly() {
        Village known = TestGame.village(game, "Oakvale");
        Village unknown = TestGame.village(game, "Elsewhere");
        ResourceLocation overworld = new ResourceLocation("minecraft", "overworld");
        CommunityKey key = new CommunityKey(overworld, known.getId());
        ProjectSavedData data = ProjectSavedData.get(game.server);
        // Both villages get the same standing of 30, but only the known one is recorded for the
        // player, so the import is expected to carry only it.
        data.addReputation(key.asString(), 30);
        data.addReputation(new CommunityKey(overworld, unknown.getId()).asString(), 30);
        McaReputationApi.recordCommunity(p.m_20148_(), key);
        start("import", villager(null), Map.of("item", "minecraft:bread", "count", 1));
        LegacyImportRequest request = McaReputationApi.importLegacy(game.server, p, false).get(0);
        // A single baseline shows the unrecorded village was left out.
        assertEquals(Map.of(key, 30), request.baselines());
        // Standing 30 is expected to count as the friendly tier, which also yields the
        // mcaquests:friendly village title.
        assertEquals("friendly", request.tierHighWater().get(key).values().iterator().next());
        assertTrue(request.villageTitles().get(key).contains("mcaquests:friendly"));
        assertEquals("Oakvale", request.communityNames().get(key));
    }
}
