/*
 * Drives the client side against a running game: the journal key, detail and follow buttons, the
 * ask dialogue, the HUD screenshot, quest item tooltips, the map waypoint bridge, the client API
 * and its revision counter. start accepts GO then GIVE from two villagers, and reset returns
 * following to automatic before each test. Helpers find screen buttons by label, press them and
 * tick once so the server's answer arrives.
 */
package dev.selradex.mcaquests.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.api.client.ClientQuestView;
import dev.selradex.mcaquests.api.client.McaQuestsClientApi;
import dev.selradex.mcaquests.client.map.ClientMapWaypointRegistry;
import dev.selradex.mcaquests.client.map.MapActionScreen;
import dev.selradex.mcaquests.compat.MapBackendCapabilities;
import dev.selradex.mcaquests.compat.MapMutationResult;
import dev.selradex.mcaquests.compat.MapWaypointBackend;
import dev.selradex.mcaquests.compat.PinSupport;
import dev.selradex.mcaquests.compat.WaypointSpec;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.network.QuestTrackC2SPacket;
import dev.selradex.mcaquests.quest.QuestLogEntry;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.quest.guidance.TaskGuide;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import forge.net.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest {
    static final ResourceLocation GO = new ResourceLocation("client:go"), GIVE = new ResourceLocation("client:give");
    static final Minecraft MC = Minecraft.m_91087_();
    static ForgeLauncher game;
    static VillagerEntityMCA giver; // Give's

    @BeforeAll
    static void start() {
        game = TestGame.start("client");
        for (ResourceLocation id : List.of(GO, GIVE)) {
            giver = TestGame.villager(game, id.m_135815_(), "client:tester", null);
            assertTrue(QuestManager.accept(game.player, giver, id));
        }
        // Twenty ticks give the accepted quests time to be synced to the client before any test
        // reads ClientQuestData.
        game.tick(20);
    }

    @BeforeEach
    void reset() {
        MC.m_91152_(null);
        // Puts guidance back on automatic selection so a quest followed in one test does not carry
        // into the next.
        QuestNetwork.CHANNEL.sendToServer(QuestTrackC2SPacket.auto());
        game.tick(1);
    }

    static String key(ResourceLocation id) {
        return ClientQuestData.active().stream().filter(q -> q.questId().equals(id)).findFirst().orElseThrow().instanceKey();
    }

    static List<Button> buttons(String label) {
        return MC.f_91080_.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).toList();
    }

    static void press(Button button) {
        button.onPress();
        // One tick lets any packet sent by the button be handled before the next assert.
        game.tick(1);
    }

    static List<String> tooltip() {
        List<Component> lines = new ArrayList<>();
        // A stick is the item GIVE is turned in with, so its tooltip shows quest lines while GIVE
        // is held.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(Items.STICK), MC.f_91074_, lines));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void journalDetailFollowHudTooltipAndArchive(@TempDir Path dir) throws Exception {
        // Holding the journal key down for one tick opens the quest log.
        QuestClientSetup.JOURNAL.setDown(true);
        game.tick(1);
        assertInstanceOf(QuestLogScreen.class, MC.f_91080_);
        List<Button> details = buttons("Details");
        assertEquals(2, details.size());
        // The test relies on the Details buttons following the client's active-quest order, so
        // this index picks GIVE's button.
        int give = ClientQuestData.active().stream().map(QuestLogEntry::questId).toList().indexOf(GIVE);
        // Before any follow, automatic selection makes GO the primary task.
        assertEquals(GO, ClientGuidanceData.primaryTask().orElseThrow().id());
        press(details.get(give));
        assertTrue(ClientGuidanceData.detail(key(GIVE)).isPresent());
        press(buttons("Follow").get(0));
        assertEquals(key(GIVE), ClientGuidanceData.primaryTask().map(TaskGuide::instanceKey).orElseThrow());

        MC.f_91080_.m_7379_();
        press(buttons("Ask").get(give));
        int heard = game.player.receivedMessages().size();
        // Asking for directions adds exactly one message to those the player received.
        press(buttons("Where should I go?").get(0));
        assertEquals(heard + 1, game.player.receivedMessages().size());

        MC.m_91152_(null);
        Path png = dir.resolve("hud.png");
        game.screenshot(png);
        // Bytes 1 to 3 of a PNG file are its signature letters; the pixel at (20, 20) must not be
        // opaque black, so something was drawn there.
        assertEquals("PNG", new String(Files.readAllBytes(png), 1, 3));
        assertNotEquals(0xFF000000, ImageIO.read(png.toFile()).getRGB(20, 20));

        assertTrue(tooltip().get(0).contains("Give"));
        // With the client option off no lines are added; it is turned back on for the rest of the
        // run.
        McaQuestsConfig.CLIENT.showQuestItemTooltips.set(false);
        assertEquals(List.of(), tooltip());
        McaQuestsConfig.CLIENT.showQuestItemTooltips.set(true);

        game.player.m_150109_().add(new ItemStack(Items.STICK, 2));
        // Two sticks complete GIVE; once the archive holds it, the stick tooltip is empty again.
        assertTrue(QuestManager.turnIn(game.player, giver, GIVE));
        game.tick(1);
        assertEquals(GIVE, ClientJournalData.archive().get(0).questId());
        assertEquals(List.of(), tooltip());
    }

    @Test
    void mapButtonPinsAndTheGuidedTargetIsKeptAsAnAutomaticWaypoint() {
        List<WaypointSpec> pins = new ArrayList<>();
        Map<String, WaypointSpec> auto = new HashMap<>();
        // A proxy plays a map mod: pins go to one list, automatic waypoints to a map by key, and
        // default interface methods run their own bodies.
        ClientMapWaypointRegistry.register((MapWaypointBackend) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MapWaypointBackend.class}, (proxy, m, args) -> switch (m.getName()) {
                    case "id" -> "testmap";
                    case "isUsable" -> true;
                    case "capabilities" -> new MapBackendCapabilities(false, PinSupport.SESSION, false);
                    case "pin" -> pins.add((WaypointSpec) args[0]) ? MapMutationResult.APPLIED : null;
                    case "appliedKeys" -> Set.copyOf(auto.keySet());
                    case "apply" -> { auto.put(((WaypointSpec) args[0]).key(), (WaypointSpec) args[0]); yield MapMutationResult.APPLIED; }
                    case "withdraw" -> { auto.remove(args[0]); yield MapMutationResult.APPLIED; }
                    case "clearAutomatic" -> { auto.clear(); yield null; }
                    default -> m.isDefault() ? InvocationHandler.invokeDefault(proxy, m, args) : null;
                }));
        McaQuestsClientApi.openQuestLog(key(GO));
        MC.m_91152_(new QuestDetailScreen(MC.f_91080_, key(GO)));
        game.tick(1);
        press(buttons("Map").get(0));
        assertInstanceOf(MapActionScreen.class, MC.f_91080_);
        Button pin = buttons("Pin").get(0);
        assertTrue(pin.active);
        press(pin);
        // The pin is placed at GO's target position and keyed by GO's instance key.
        assertEquals(new BlockPos(0, 64, 90), pins.get(0).pos());
        assertEquals(key(GO), pins.get(0).key());

        game.tick(1);
        // After one tick the only automatic waypoint is the one for the current primary task.
        assertEquals(Set.of(ClientGuidanceData.primaryTask().orElseThrow().instanceKey()), auto.keySet());
        // Turning map waypoints off for one tick clears the automatic ones; the check after
        // turning it back on, with no tick between, still sees that result.
        McaQuestsConfig.CLIENT.mapWaypoints.set(false);
        game.tick(1);
        McaQuestsConfig.CLIENT.mapWaypoints.set(true);
        assertTrue(auto.isEmpty());
    }

    @Test
    void clientApiMirrorsJournalAndRefusesUnknownKeys() {
        assertEquals(ClientQuestData.active().stream().map(QuestLogEntry::instanceKey).toList(),
                McaQuestsClientApi.activeQuests().stream().map(ClientQuestView::instanceKey).toList());
        assertEquals(ClientJournalData.archive().size(), McaQuestsClientApi.archive().size());
        assertEquals("Go", McaQuestsClientApi.quest(key(GO)).orElseThrow().title().getString());
        assertFalse(McaQuestsClientApi.track("nope").ok());
        assertTrue(McaQuestsClientApi.track(key(GO)).ok());
        game.tick(1);
        assertEquals(key(GO), McaQuestsClientApi.tracked().orElseThrow().instanceKey());
        // Untracking takes one tick to come back from the server, after which nothing is tracked.
        McaQuestsClientApi.untrack();
        game.tick(1);
        assertTrue(McaQuestsClientApi.tracked().isEmpty());
    }

    @Test
    void revisionMovesOnlyOnChange() {
        // Settles first so pending sync does not move the revision during the check.
        game.tick(20);
        long revision = McaQuestsClientApi.revisionNumber();
        List<ClientQuestView> views = McaQuestsClientApi.activeQuests();
        game.tick(60);
        assertEquals(revision, McaQuestsClientApi.revisionNumber());
        // With nothing changed over 60 ticks the same list object is handed out, not just an equal
        // one.
        assertSame(views, McaQuestsClientApi.activeQuests());
        McaQuestsClientApi.track(key(GO));
        game.tick(1);
        // Tracking a quest changes client state, so the revision rises and a new list is built.
        assertTrue(McaQuestsClientApi.revisionNumber() > revision);
        assertNotSame(views, McaQuestsClientApi.activeQuests());
    }
}
