/*
 * Takes quests through their whole lifecycle in a started test game: offer, decline or accept,
 * becoming ready, turn-in and payment, and keeping held copies across relog and respawn. Menu
 * actions are sent as client packets on QuestNetwork, and one tick follows so the server handles
 * them and the reply menu reaches the open screen. Assertions read that menu, events collected
 * from the Forge bus, the chat lines the player received, and PlayerQuestData taken from the
 * player's capability. Some tests overwrite a held copy's objective fingerprints with older
 * objective JSON to check that the copy is either upgraded or blocked.
 */
package dev.selradex.mcaquests.quest;

import static dev.selradex.mcaquests.network.QuestMenuActionC2SPacket.Action.ACCEPT;
import static dev.selradex.mcaquests.network.QuestMenuActionC2SPacket.Action.DECLINE;
import static dev.selradex.mcaquests.network.QuestMenuActionC2SPacket.Action.TURN_IN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.api.event.QuestAcceptedEvent;
import dev.selradex.mcaquests.api.event.QuestDeclinedEvent;
import dev.selradex.mcaquests.api.event.QuestEvent;
import dev.selradex.mcaquests.api.event.QuestReadyEvent;
import dev.selradex.mcaquests.client.QuestMenuScreen;
import dev.selradex.mcaquests.network.QuestMenuActionC2SPacket;
import dev.selradex.mcaquests.network.QuestMenuS2CPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;
import forge.net.mca.entity.VillagerEntityMCA;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuestLifecycleTest {
    static ForgeLauncher game;
    /**
     * Never cleared and shared by every test, so posted() tells events apart only by event type
     * and quest id.
     */
    static final List<QuestEvent> EVENTS = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() {
        game = TestGame.start("lifecycle");
        // Registered once for the class; any QuestEvent posted after this, from any test, is kept.
        MinecraftForge.EVENT_BUS.addListener((QuestEvent e) -> EVENTS.add(e));
    }

    @Test
    void offerIsDeclinedAtOneVillagerAndAcceptedAtAnother() {
        // Ida declines, so her menu falls to NO_QUESTS and a later ACCEPT at her changes nothing;
        // Jo, with the same job, can still offer the quest, and the held copy records him as its
        // villager.
        VillagerEntityMCA ida = villager("Ida", "lifecycle:offer");
        assertTrue(TestGame.interact(game, ida));
        assertEquals(QuestMenuStatus.OFFER, shown().status());
        assertEquals("lifecycle:offer", shown().questId().orElseThrow().toString());
        act(ida, "lifecycle:offer", DECLINE);
        assertTrue(posted(QuestDeclinedEvent.class, "lifecycle:offer"));
        assertEquals(QuestMenuStatus.NO_QUESTS, shown().status());
        act(ida, "lifecycle:offer", ACCEPT);
        assertTrue(held("lifecycle:offer").isEmpty());

        VillagerEntityMCA jo = villager("Jo", "lifecycle:offer");
        TestGame.interact(game, jo);
        assertEquals(QuestMenuStatus.OFFER, shown().status());
        act(jo, "lifecycle:offer", ACCEPT);
        assertTrue(posted(QuestAcceptedEvent.class, "lifecycle:offer"));
        assertEquals(jo.m_20148_(), held("lifecycle:offer").orElseThrow().villagerUuid());
        assertEquals(QuestMenuStatus.IN_PROGRESS, shown().status());
        assertTrue(said("Quest accepted: Offer"));
    }

    @Test
    void carriedItemsMakeItReadyAndTurnInPaysAndCompletes() {
        // Accepted without opening a menu first, since act() sends the packet directly; 2 apples
        // in the inventory plus 20 ticks are enough for the ready event and for the message naming
        // Cole as the villager to hand it in to.
        VillagerEntityMCA cole = villager("Cole", "lifecycle:deliver");
        act(cole, "lifecycle:deliver", ACCEPT);
        Inventory inv = game.player.m_150109_();
        inv.add(new ItemStack(Items.APPLE, 2));
        game.tick(20);
        assertTrue(posted(QuestReadyEvent.class, "lifecycle:deliver"));
        assertTrue(said("Deliver is ready: hand it in to Cole."));
        TestGame.interact(game, cole);
        assertEquals(QuestMenuStatus.READY, shown().status());

        // Turn-in takes both apples, pays 3 emeralds, removes the held copy, and writes both a
        // history completion with count 1 and a completion receipt for this id.
        act(cole, "lifecycle:deliver", TURN_IN);
        assertEquals(0, inv.countItem(Items.APPLE));
        assertEquals(3, inv.countItem(Items.EMERALD));
        assertTrue(held("lifecycle:deliver").isEmpty());
        assertTrue(said("Quest complete: Deliver"));
        ResourceLocation id = new ResourceLocation("lifecycle:deliver");
        assertEquals(1, data(game.player).history().completion(id).orElseThrow().count());
        assertTrue(data(game.player).completionReceipts().read(new ResourceLocation("mcaquests:townstead_chronicles"), 99)
                .stream().anyMatch(r -> r.questId().equals(id)));
    }

    @Test
    void heldQuestsSurviveRelogAndDeath() {
        // A fixed UUID lets the second join load the same player data, so the instance and the
        // fingerprints match across the relog.
        UUID uuid = UUID.randomUUID();
        ServerPlayer alex = game.join(uuid, "Alex");
        VillagerEntityMCA fen = villager("Fen", "minecraft:farmer");
        assertTrue(QuestManager.accept(alex, fen, new ResourceLocation("mcaquests:farmer_sow_before_the_rain")));
        ActiveQuest before = data(alex).active().get(0);

        game.server.m_6846_().remove(alex);
        alex = game.join(uuid, "Alex");
        ActiveQuest after = data(alex).active().get(0);
        assertEquals(before.instance(), after.instance());
        assertEquals(before.objectiveFingerprints(), after.objectiveFingerprints());
        assertEquals(QuestMenuStatus.IN_PROGRESS, QuestManager.menu(alex, fen).status());

        // A new ServerPlayer built from the same profile stands for the respawned body; the Clone
        // event, posted with its death flag set, must carry the held quest across.
        ServerPlayer respawned = new ServerPlayer(game.server, game.server.overworld(), alex.m_36316_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, alex, true));
        assertEquals(before.instance(), data(respawned).active().get(0).instance());
    }

    @Test
    void copiesSavedUnderOldBundledLayoutsAreUpgraded() {
        VillagerEntityMCA ada = villager("Ada", "minecraft:armorer");
        act(ada, "mcaquests:armorer_coal_for_winter", ACCEPT);
        ActiveQuest coal = held("mcaquests:armorer_coal_for_winter").orElseThrow();
        // Overwriting the fingerprints with an older obtain_item layout makes the copy look as if
        // it had been saved earlier; the next interaction upgrades it, so the quest stays
        // IN_PROGRESS and the migration is recorded.
        coal.setObjectiveFingerprints(List.of(fingerprint(
                "{\"type\":\"mcaquests:obtain_item\",\"item\":\"minecraft:coal\",\"count\":24}")));
        TestGame.interact(game, ada);
        assertEquals(QuestMenuStatus.IN_PROGRESS, shown().status());
        assertTrue(coal.hasContentMigration(BundledObjectiveMigrations.ITEM_HAND_INS_1_8_0));

        // Gus is made in a village because the old torch layout anchors on home_village; the same
        // overwrite and interaction then record the torch migration.
        VillagerEntityMCA gus = TestGame.villager(game, "Gus", "mca:guard", TestGame.village(game, "Vale"));
        act(gus, "mcaquests:guard_torch_the_dark", ACCEPT);
        ActiveQuest torch = held("mcaquests:guard_torch_the_dark").orElseThrow();
        torch.setObjectiveFingerprints(List.of(fingerprint("{\"type\":\"mcaquests:build_near_location\","
                + "\"block\":\"minecraft:torch\",\"location\":{\"anchor\":\"home_village\"},\"radius\":24,\"count\":12}")));
        TestGame.interact(game, gus);
        assertEquals(QuestMenuStatus.IN_PROGRESS, shown().status());
        assertTrue(torch.hasContentMigration(BundledCompatibleMigrations.ORDINARY_TORCHES_1_8_1));
    }

    @Test
    void offeredOnlyByItsProfessionWhenNotHeldNorDone() {
        // Ned's job does not offer lifecycle:once, so accepting at him gives nothing; once Ona has
        // given it, Bea's accept is refused because the quest is already held.
        act(villager("Ned", "lifecycle:nobody"), "lifecycle:once", ACCEPT);
        assertTrue(held("lifecycle:once").isEmpty());
        VillagerEntityMCA ona = villager("Ona", "lifecycle:once");
        VillagerEntityMCA bea = villager("Bea", "lifecycle:once");
        act(ona, "lifecycle:once", ACCEPT);
        act(bea, "lifecycle:once", ACCEPT);
        assertEquals(QuestMenuStatus.NO_QUESTS, shown().status());

        // One stick lets the turn-in at Ona go through; after that the quest counts as done, so
        // Bea still cannot give it.
        game.player.m_150109_().add(new ItemStack(Items.STICK));
        act(ona, "lifecycle:once", TURN_IN);
        act(bea, "lifecycle:once", ACCEPT);
        assertTrue(held("lifecycle:once").isEmpty());
        assertEquals(QuestMenuStatus.NO_QUESTS, shown().status());
    }

    @Test
    void turnInRefusedAtOtherVillagerAndWhileDriftPaused() {
        String id = "mcaquests:butcher_fresh_cuts";
        // Bo and Wyn share a job, but only Bo gave the quest, so the turn-in at Wyn is refused and
        // all 12 beef stay in the inventory while Bo's menu shows READY.
        VillagerEntityMCA bo = villager("Bo", "lifecycle:butcher");
        VillagerEntityMCA wyn = villager("Wyn", "lifecycle:butcher");
        act(bo, id, ACCEPT);
        Inventory inv = game.player.m_150109_();
        inv.add(new ItemStack(Items.BEEF, 12));
        game.tick(20);
        act(wyn, id, TURN_IN);
        assertEquals(12, inv.countItem(Items.BEEF));
        assertEquals(QuestMenuStatus.NO_QUESTS, shown().status());
        TestGame.interact(game, bo);
        assertEquals(QuestMenuStatus.READY, shown().status());

        ActiveQuest cuts = held(id).orElseThrow();
        // With this fingerprint the turn-in at Bo is refused too: the beef stays, the quest is
        // still held, the menu is BLOCKED with a line saying the quest changed, and no item
        // hand-in migration is recorded.
        cuts.setObjectiveFingerprints(List.of(fingerprint(
                "{\"type\":\"mcaquests:obtain_item\",\"item\":\"minecraft:beef\",\"count\":12}")));
        act(bo, id, TURN_IN);
        assertEquals(12, inv.countItem(Items.BEEF));
        assertTrue(held(id).isPresent());
        assertEquals(QuestMenuStatus.BLOCKED, shown().status());
        assertTrue(shown().lines().get(0).getString().startsWith("This quest changed since you accepted it"));
        assertFalse(cuts.hasContentMigration(BundledObjectiveMigrations.ITEM_HAND_INS_1_8_0));
    }

    private static VillagerEntityMCA villager(String name, String job) {
        // The null village makes a villager that belongs to no village.
        return TestGame.villager(game, name, job, null);
    }

    private static void act(VillagerEntityMCA v, String id, QuestMenuActionC2SPacket.Action action) {
        // Sent as the client would send it; the tick lets the server act and push the new menu to
        // the screen.
        QuestNetwork.CHANNEL.sendToServer(new QuestMenuActionC2SPacket(v.m_20148_(), new ResourceLocation(id), action));
        game.tick(1);
    }

    private static QuestMenuS2CPacket shown() {
        // Casts the open screen, so it works only after an action or interaction has left the
        // quest menu showing.
        return ((QuestMenuScreen) Minecraft.m_91087_().f_91080_).menu();
    }

    private static PlayerQuestData data(ServerPlayer player) {
        return QuestCapabilities.get(player).orElseThrow();
    }

    private static Optional<ActiveQuest> held(String questId) {
        return data(game.player).active().stream().filter(q -> q.questId().toString().equals(questId)).findFirst();
    }

    private static boolean posted(Class<? extends QuestEvent> type, String questId) {
        // Matches on event type and quest id only, so an event from an earlier test with the same
        // id would also match.
        return EVENTS.stream().anyMatch(e -> type.isInstance(e) && e.getDefinition().id().toString().equals(questId));
    }

    private static boolean said(String text) {
        // Needs an exact match of the full text, not a prefix.
        return game.player.receivedMessages().stream().anyMatch(m -> m.getString().equals(text));
    }

    private static String fingerprint(String json) {
        // Throws when BundledObjectiveMigrations gives no fingerprint for the JSON, so a malformed
        // test layout fails at once.
        return BundledObjectiveMigrations.fingerprint(json).orElseThrow();
    }
}
