/*
 * Drives a village project from its offer to completion in a started test game and checks both the
 * server's saved state and the client's synced copy. Menu steps go through the open project
 * screen: interacting with a villager opens it, and press() clicks a button and then ticks once so
 * the action reaches the server and the refreshed menu comes back. Kills and block placements are
 * posted straight onto the Forge event bus. Every ProjectEvent posted is collected in the shared
 * events list. The first test also saves and drops world data to show that project state,
 * reputation and standing reload.
 */
package dev.selradex.mcaquests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.api.event.ProjectEvent;
import dev.selradex.mcaquests.client.ClientProjectData;
import dev.selradex.mcaquests.client.ProjectMenuScreen;
import dev.selradex.mcaquests.network.ProjectActionC2SPacket;
import dev.selradex.mcaquests.network.ProjectMenuS2CPacket;
import dev.selradex.mcaquests.network.ProjectMenuStatus;
import dev.selradex.mcaquests.network.ProjectObjectiveLine;
import dev.selradex.mcaquests.project.state.ProjectSavedData;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.quest.guidance.ActionLens;

import forge.net.mca.entity.VillagerEntityMCA;
import forge.net.mca.server.world.data.Village;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProjectTest {
    static ForgeLauncher game;
    static ServerLevel level;
    /**
     * Filled by the listener added in start() and shared by both tests, so a test that reads
     * positions in it clears it first.
     */
    static final List<ProjectEvent> events = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = TestGame.start("projects");
        level = game.server.overworld();
        MinecraftForge.EVENT_BUS.addListener((ProjectEvent e) -> events.add(e));
    }

    /**
     * Casts whatever screen is open, so it works only after an interaction or button press has
     * left the project menu showing.
     */
    static ProjectMenuS2CPacket.Card card() {
        return ((ProjectMenuScreen) Minecraft.m_91087_().f_91080_).menu().cards().get(0);
    }

    /** The player takes up the offer of a fresh village's mason with Join; returns the copy's key. */
    static String join(Village village) {
        // The villager is made in the given village, so each new village gives its own project
        // copy; the OFFER and then IN_PROGRESS checks show that the Join press reached the server
        // within its one tick.
        assertTrue(TestGame.interact(game, TestGame.villager(game, "Mason", "minecraft:mason", village)));
        assertEquals(ProjectMenuStatus.OFFER, card().status());
        press("Join");
        assertEquals(ProjectMenuStatus.IN_PROGRESS, card().status());
        return card().project().instanceKey();
    }

    static ProjectState state(String key) {
        return ProjectSavedData.get(game.server).state(key);
    }

    static Zombie zombie(int x) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(new BlockPos(x, 64, 0));
        level.addFreshEntity(zombie);
        return zombie;
    }

    static void kill(ServerPlayer player, Zombie zombie) {
        // Posts the death event directly, with the player as both sources of the damage, so the
        // zombie never has to be hurt in the world.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(zombie, new DamageSource("player", player, player)));
    }

    /** The player presses a button of the sponsor's menu. */
    static void press(String label) {
        // Takes the first Button whose text equals the label and throws if none matches; the tick
        // lets the server handle the action and send the menu back.
        Minecraft.m_91087_().f_91080_.children().stream().filter(w -> w instanceof Button b
                && b.getMessage().getString().equals(label)).map(Button.class::cast).findFirst().orElseThrow().onPress();
        game.tick(1);
    }

    /**
     * Reads the client's synced copy, not server state, so it shows only what the server last sent
     * for that key.
     */
    static List<ProjectObjectiveLine> lines(String key) {
        return ClientProjectData.projects().stream().filter(e -> e.instanceKey().equals(key)).findFirst()
                .orElseThrow().objectives();
    }

    @Test
    void projectRunsFromJoinToCompletionAndSurvivesRestart() {
        Village village = TestGame.village(game, "Oakvale");
        // Cleared after the village is made so that index 0 below is the Joined event of this
        // join.
        events.clear();
        String key = join(village);
        assertTrue(events.get(0) instanceof ProjectEvent.Joined);
        ServerPlayer player = game.player;
        player.m_150109_().add(new ItemStack(Items.COBBLESTONE, 6));
        // Worked numbers: the player holds 6 cobblestone, the first Donate moves 4 and the second
        // moves none, leaving 2; the line then reads 4 shared of 6 required, all 4 given by this
        // player.
        press("Donate");
        assertEquals(4, card().project().objectives().get(0).sharedCurrent(), "the open menu is sent again");
        press("Donate");
        assertEquals(2, player.m_150109_().countItem(Items.COBBLESTONE), "the cap of 4 holds back the rest");
        ProjectObjectiveLine line = lines(key).get(0);
        assertEquals(List.of(4, 6, 4), List.of(line.sharedCurrent(), line.required(), line.yourContribution()));

        // Alex has no screen of his own, so after he interacts with the project's first sponsor
        // his Join and Donate go straight to ProjectManager; after his 2 cobblestone and one kill
        // the project stands in phase 1.
        ServerPlayer alex = game.join(UUID.randomUUID(), "Alex");
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(alex, InteractionHand.MAIN_HAND,
                level.m_8791_(state(key).sponsors().iterator().next())));
        alex.m_150109_().add(new ItemStack(Items.COBBLESTONE, 2));
        ProjectManager.act(alex, key, ProjectActionC2SPacket.Action.JOIN);
        ProjectManager.act(alex, key, ProjectActionC2SPacket.Action.DONATE); // Alex's client is elsewhere
        kill(player, zombie(10));
        assertEquals(1, state(key).currentPhase());
        assertTrue(events.stream().anyMatch(e -> e instanceof ProjectEvent.PhaseAdvanced p && p.phase() == 0));

        // Each snapshot is taken before stone is set, and the event names dirt as the block placed
        // against; two placements bring the first phase-1 line to 2 while the second stays at 0,
        // and talking to Fern, a farmer of the same village, then completes the project.
        for (int x : new int[] {3, 4}) {
            BlockPos pos = new BlockPos(x, 64, 5);
            BlockSnapshot before = BlockSnapshot.create(level.m_46472_(), level, pos);
            level.setBlockAndUpdate(pos, Blocks.STONE.m_49966_());
            MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(before, Blocks.DIRT.m_49966_(), player));
        }
        game.tick(1);
        assertEquals(List.of(2, 0), List.of(lines(key).get(0).sharedCurrent(), lines(key).get(1).sharedCurrent()));
        TestGame.interact(game, TestGame.villager(game, "Fern", "minecraft:farmer", village));
        assertTrue(state(key).isComplete());
        assertTrue(events.get(events.size() - 1) instanceof ProjectEvent.Completed);

        // Saving and then forgetting the data storage drops the cached instance, so the next get()
        // loads it again; assertNotSame shows that a new object was read.
        ProjectSavedData before = ProjectSavedData.get(game.server);
        level.getDataStorage().save();
        level.getDataStorage().forget();
        ProjectSavedData after = ProjectSavedData.get(game.server);
        assertNotSame(before, after);
        // Both checks use the scope identity read back after the reload; a standing of 18, less
        // the 8 contribution points, leaves 10 for the completion award.
        String identity = state(key).scope().identity();
        assertTrue(state(key).isComplete());
        assertEquals(10, after.reputation(identity));
        // 4 donated, 1 kill, 2 placed, 1 talk, plus the completion award.
        assertEquals(18, after.standing().communities(player.m_20148_()).get(identity));
    }

    @Test
    void onlyKillsInsideTheVillageCountAndTheLensSaysSo() {
        // Ashford is a new village, so this copy starts with no progress; a zombie at x = 200 gets
        // a NO verdict and its kill leaves objective 1 at 0, while one at x = 20 is EXPECTED and
        // its kill counts.
        String key = join(TestGame.village(game, "Ashford"));
        Zombie far = zombie(200);
        assertEquals(ActionLens.Verdict.NO, ProjectGuides.inspectEntity(game.player, level, far).verdict());
        kill(game.player, far);
        assertEquals(0, state(key).progress(1).count());
        Zombie near = zombie(20);
        assertEquals(ActionLens.Verdict.EXPECTED, ProjectGuides.inspectEntity(game.player, level, near).verdict());
        kill(game.player, near);
        assertEquals(1, state(key).progress(1).count());
    }
}
