/*
 * Tests quest guidance in a started game: guide detail requests, hint answers from villagers, the
 * action lens plate, the tracker HUD, build areas, focus modes and remembered portals. start()
 * accepts three quests from three villagers who share one test job and keeps the instance keys of
 * the first two. Every test shares that state, so several of them end by sending
 * QuestTrackC2SPacket.auto() to leave the tracking mode as the next test expects. HUD text is read
 * by rendering an overlay into an anonymous GuiGraphics whose text-drawing method is overridden to
 * collect each string instead of drawing it.
 */
package dev.selradex.mcaquests.quest.guidance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.api.QuestDialogueHooks;
import dev.selradex.mcaquests.api.guide.HintQuestion;
import dev.selradex.mcaquests.client.ActionLensClient;
import dev.selradex.mcaquests.client.BuildAreaClient;
import dev.selradex.mcaquests.client.ClientGuidanceData;
import dev.selradex.mcaquests.client.QuestClientHandlers;
import dev.selradex.mcaquests.client.QuestClientSetup;
import dev.selradex.mcaquests.network.GuideDetailRequestC2SPacket;
import dev.selradex.mcaquests.network.QuestAreaRequestC2SPacket;
import dev.selradex.mcaquests.network.QuestHintC2SPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.network.QuestTrackC2SPacket;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GuidanceTest {
    /**
     * Accepted in this order in start(), which is why active entries 0 and 1 are taken as Cull and
     * Light.
     */
    static final ResourceLocation CULL = new ResourceLocation("guidance:cull"), LIGHT = new ResourceLocation("guidance:light"),
            HOLD = new ResourceLocation("guidance:hold");
    static ForgeLauncher game;
    static Entity ada, bo, cy;
    /**
     * Keys from QuestManager.logInstanceKey; detail requests use them, and they are compared with
     * the instance key of the primary task.
     */
    static String cull, light;

    @BeforeAll
    static void start() {
        game = TestGame.start("guidance");
        ada = TestGame.villager(game, "Ada", "guidance:tester", null);
        bo = TestGame.villager(game, "Bo", "guidance:tester", null);
        cy = TestGame.villager(game, "Cy", "guidance:tester", null);
        assertTrue(QuestManager.accept(game.player, ada, CULL) && QuestManager.accept(game.player, bo, LIGHT)
                && QuestManager.accept(game.player, cy, HOLD));
        cull = QuestManager.logInstanceKey(data().active().get(0));
        light = QuestManager.logInstanceKey(data().active().get(1));
        // Both settings are turned on so the lens plate also shows text for targets unrelated to
        // any quest, which the cow and bare-block checks expect.
        McaQuestsConfig.CLIENT.actionLensShowUnrelated.set(true);
        ActionLensClient.setToggled(true);
    }

    static PlayerQuestData data() {
        return QuestCapabilities.get(game.player).orElseThrow();
    }

    static void send(Object packet) {
        // The tick lets the server handle the packet and its reply reach the client data read
        // next.
        QuestNetwork.CHANNEL.sendToServer(packet);
        game.tick(1);
    }

    static String said() {
        // Returns the last message received and throws if there is none.
        var got = game.player.receivedMessages();
        return got.get(got.size() - 1).getString();
    }

    /** Aims for a tick (the lens client asks), then reads the plate as the HUD draws it. */
    static String lens(HitResult hit) {
        // Passing null clears the aim; that is how the idle plate is produced in the late-answer
        // check.
        Minecraft.m_91087_().f_91077_ = hit;
        game.tick(1);
        return plate();
    }

    static String plate() {
        StringBuilder out = new StringBuilder();
        // Each call of the overridden draw method appends the text's code points and then one
        // space, so two drawn lines "A" and "B" come out as "A B" after strip(); the lambda always
        // returns true, because append returns the builder.
        new ActionLensClient.Overlay().render(new ForgeGui(), new GuiGraphics(320, 240, 1) {
            @Override
            public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int colour) {
                text.accept((i, style, c) -> out.appendCodePoint(c) != null);
                out.append(' ');
                return x;
            }
        }, 0, 320, 240);
        return out.toString().strip();
    }

    /** The tracker's lines as the HUD draws them. */
    static List<String> tracker() {
        // The overlays are registered anew on each call, and only "quest_tracker" is rendered;
        // each draw call adds one entry in the order drawn, so index 0 is the first line on
        // screen.
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
        QuestClientSetup.onRegisterOverlays(overlays);
        List<String> lines = new ArrayList<>();
        overlays.getOverlays().get("quest_tracker").render(new ForgeGui(), new GuiGraphics(320, 240, 1) {
            @Override
            public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
                lines.add(text.getString());
                return x;
            }
        }, 0, 320, 240);
        return lines;
    }

    static HitResult mob(EntityType<?> type, int x) {
        // Spawns the entity at (x, 64, 0) and returns a hit on it, as the client's aim would hold.
        Entity e = type.create(game.server.overworld());
        e.moveTo(new BlockPos(x, 64, 0));
        game.server.overworld().addFreshEntity(e);
        return new EntityHitResult(e);
    }

    /** A block placed here lands at (x, 64, 0). */
    static HitResult block(int x) {
        BlockPos pos = new BlockPos(x, 63, 0);
        // Stone replaces whatever was at y 63, so the hit on its top face always has a block to
        // land on.
        game.server.overworld().setBlockAndUpdate(pos, Blocks.STONE.m_49966_());
        return new BlockHitResult(new Vec3(x, 64, 0), Direction.UP, pos, false);
    }

    @Test
    void guideDetailArrivesForTheRequestedQuest() {
        send(new GuideDetailRequestC2SPacket(cull));
        // The detail reply for Cull carries a task with 2 required.
        assertEquals(2, ClientGuidanceData.detail(cull).orElseThrow().task().required());
    }

    @Test
    void villagerAnswersHintsAndAResolverReplacesThem() {
        send(new QuestHintC2SPacket(ada.m_20148_(), cull, HintQuestion.HOW));
        // The default HOW answer is prefixed with the villager's name; the resolver registered
        // next handles only WHO, and its text is still prefixed with "Ada: ".
        assertTrue(said().startsWith("Ada: Defeat 2 entity.minecraft.zombie."));
        QuestDialogueHooks.registerHintResolver((p, v, ctx, line) -> ctx.question() == HintQuestion.WHO
                ? Component.m_237113_("Ask at " + ctx.questId().m_135815_()) : null);
        send(new QuestHintC2SPacket(ada.m_20148_(), cull, HintQuestion.WHO));
        assertEquals("Ada: Ask at cull", said());
    }

    @Test
    void lensCountsAZombieButNotACowAndDropsALateAnswer() {
        // A zombie at x = 3 counts for Cull, and a cow at x = -3 gets the unrelated line because
        // showing unrelated targets was turned on in start().
        assertTrue(lens(mob(EntityType.ZOMBIE, 3)).startsWith("\u25c6 Defeating entity.minecraft.zombie counts for Cull."));
        assertEquals("\u2013 Not part of any quest.", lens(mob(EntityType.COW, -3)));
        // The answer to the last question lands after the player turned to the sky: not shown.
        String zombie = lens(mob(EntityType.ZOMBIE, 4));
        int asked = 0;
        // Answers are fed with ids 1, 2 and so on until one changes the plate, which finds the id
        // of the pending question; aiming at nothing then asks again, and the answer for that
        // older id, arriving late, must leave the idle plate as it is.
        while (plate().equals(zombie)) {
            QuestClientHandlers.setLensResult(++asked, ActionLens.Result.UNRELATED);
        }
        String idle = lens(null);
        QuestClientHandlers.setLensResult(asked, ActionLens.Result.UNRELATED);
        assertEquals(idle, plate());
    }

    @Test
    void buildQuestAreaShowsOnlyUnderItsGuidedQuest() {
        // The tracked Light quest's area key is expected before the request, so the reply is kept:
        // center (4, 64, 0), radius 3, shown as the last tracker line; following Cull instead
        // removes the area line, and the final auto resets the mode for later tests.
        send(QuestTrackC2SPacket.of(bo.m_20148_(), LIGHT));
        BuildAreaClient.expect(BuildAreaClient.questKey(bo.m_20148_(), LIGHT));
        send(new QuestAreaRequestC2SPacket(bo.m_20148_(), LIGHT));
        var area = BuildAreaClient.area().orElseThrow();
        assertEquals(new BlockPos(4, 64, 0), area.center());
        assertEquals(3, area.radius());
        assertEquals("Area: 4 64 0, radius 3", tracker().get(tracker().size() - 1));
        send(QuestTrackC2SPacket.of(ada.m_20148_(), CULL));
        assertEquals("Cull", tracker().get(0));
        assertTrue(tracker().stream().noneMatch(line -> line.startsWith("Area")), tracker().toString());
        send(QuestTrackC2SPacket.auto());
    }

    @Test
    void automaticFocusTakesTheUrgentQuestAndShowsWhy() {
        // In auto mode the first line gives the reason for the pick and the second is Hold;
        // following Light explicitly puts Light first.
        send(QuestTrackC2SPacket.auto());
        assertEquals(List.of("Auto focus: this needs you now", "Hold"), tracker().subList(0, 2));
        send(QuestTrackC2SPacket.of(bo.m_20148_(), LIGHT));
        assertEquals("Light", tracker().get(0));
        send(QuestTrackC2SPacket.auto());
    }

    @Test
    void portalIsRememberedOtherTravelIsNot() {
        var here = game.server.overworld();
        BlockPos at = game.player.m_20183_();
        // The first pass leaves from a nether portal block and the second from air; each posts the
        // travel and dimension-change events around teleports, and only the portal trip is
        // recorded, with the player's starting block as fromPos.
        for (boolean portal : new boolean[] {true, false}) {
            here.setBlockAndUpdate(at, (portal ? Blocks.NETHER_PORTAL : Blocks.AIR).m_49966_());
            MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(game.player, Level.NETHER));
            game.player.teleportTo(game.server.m_129880_(Level.NETHER), 8, 70, 8, 0, 0);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(game.player, Level.f_46428_, Level.NETHER));
            game.player.teleportTo(here, 0, 64, 0, 0, 0);
        }
        var portals = data().knownPlaces().portals();
        assertEquals(1, portals.size());
        assertEquals(at, portals.get(0).fromPos());
    }

    @Test
    void followUnfollowAndAutoFocus() {
        // Following Light gives FOCUS mode; following Cull's objective moves the primary task to
        // Cull; none() gives OFF with no task and auto() brings one back; a request for Light from
        // Ada, who gave Cull, leaves the mode at AUTO.
        send(QuestTrackC2SPacket.of(bo.m_20148_(), LIGHT));
        assertEquals(GuidanceMode.FOCUS, ClientGuidanceData.mode());
        assertEquals(light, ClientGuidanceData.primaryTask().orElseThrow().instanceKey());
        send(QuestTrackC2SPacket.objective(ada.m_20148_(), CULL, "kill_entity#0"));
        assertEquals(cull, ClientGuidanceData.primaryTask().orElseThrow().instanceKey());
        send(QuestTrackC2SPacket.none());
        assertEquals(GuidanceMode.OFF, ClientGuidanceData.mode());
        assertTrue(ClientGuidanceData.primaryTask().isEmpty());
        send(QuestTrackC2SPacket.auto());
        assertTrue(ClientGuidanceData.primaryTask().isPresent());
        // Not held from that villager: nothing changes.
        send(QuestTrackC2SPacket.of(ada.m_20148_(), LIGHT));
        assertEquals(GuidanceMode.AUTO, ClientGuidanceData.mode());
    }

    @Test
    void detailHoldRenewsUntilReleasedUnknownKeyGetsNone() {
        send(new GuideDetailRequestC2SPacket(light));
        // The client copy is cleared after the request; 20 ticks later Light's target at (4, 64,
        // 0) is back, so the server keeps resending while the request holds.
        QuestClientHandlers.setGuideDetail("", Optional.empty());
        game.tick(20);
        assertEquals(new BlockPos(4, 64, 0), ClientGuidanceData.detail(light).orElseThrow().task().target().orElseThrow().pos());
        // An empty key releases the hold: after clearing again and 40 ticks, nothing has come
        // back.
        send(new GuideDetailRequestC2SPacket(""));
        QuestClientHandlers.setGuideDetail("", Optional.empty());
        game.tick(40);
        assertTrue(ClientGuidanceData.detail(light).isEmpty());
        send(new GuideDetailRequestC2SPacket(light));
        // After asking for Light and then for the unknown key, neither has detail on the client;
        // the final empty request leaves no hold for later tests.
        send(new GuideDetailRequestC2SPacket("nope"));
        assertTrue(ClientGuidanceData.detail(light).isEmpty() && ClientGuidanceData.detail("nope").isEmpty());
        send(new GuideDetailRequestC2SPacket(""));
    }

    @Test
    void lensJudgesBlocksByHeldItemAreaAndFollowedQuest() {
        send(QuestTrackC2SPacket.auto());
        // In auto mode with an empty hand, a block at x = 1 gets only the unrelated line; once
        // Light is followed, the same kind of aim is explained as a block that won't count.
        assertEquals("\u2013 Not part of any quest.", lens(block(1)));
        send(QuestTrackC2SPacket.of(bo.m_20148_(), LIGHT));
        // Only a followed quest explains a wrong (here no) block.
        assertTrue(lens(block(2)).startsWith("\u2716 That block won't count for Light."));
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TORCH));
        assertTrue(lens(block(5)).startsWith("\u25c6 Placing block.minecraft.torch counts for Light."));
        // Worked distance: the area center is x = 4 with radius 3, and the block lands at x = -6,
        // 10 from the center, which is 7 beyond the radius.
        String outside = lens(block(-6));
        assertTrue(outside.startsWith("\u2716 7 blocks outside the area."));
        // An answer to an older question is not shown.
        QuestClientHandlers.setLensResult(0, ActionLens.Result.UNRELATED);
        assertEquals(outside, plate());
    }
}
