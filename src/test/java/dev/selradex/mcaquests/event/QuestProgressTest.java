/*
 * Tests that game events advance quest objectives: kills, breaks, crafts, placements, fishing,
 * breeding, taming, trading, talking, item use, block interaction, inventory, travel, sleep, and
 * villager and zone tasks. Events are posted straight to the Forge bus or produced by placing
 * blocks, moving the player and ticking the game. Placements are counted at the end of the tick,
 * so tests tick once before checking them; inventory and position objectives need several ticks.
 * Each test accepts its own quest and then reads that copy's per-objective progress by index, in
 * the order the quest defines its objectives.
 */
package dev.selradex.mcaquests.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.client.ProgressFeedback;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.QuestCapabilities;
import forge.net.mca.entity.VillagerEntityMCA;
import forge.net.mca.server.world.data.Village;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.Test;

class QuestProgressTest {
    static final ForgeLauncher game = TestGame.start("progress");
    static final ServerLevel level = game.server.overworld();
    static final BlockState STONE = Blocks.STONE.m_49966_(), COBBLE = Blocks.COBBLESTONE.m_49966_(),
            CHEST = Blocks.CHEST.m_49966_(), BED = Blocks.WHITE_BED.m_49966_(), DOOR = Blocks.OAK_DOOR.m_49966_();
    static final ResourceLocation TESTER = new ResourceLocation("progress:tester");

    @Test
    void playAdvancesObjectivesAndTheClientSeesTheLines() {
        ActiveQuest q = accept("work");
        // Each kill() posts one zombie death caused by the player, so the two calls take the kill
        // objective from 1/2 to done.
        kill();
        assertEquals(1, q.progress(0).count());
        // The feedback line shows the entity's translation key, and it switches from a count to
        // "(done)" once the target is met.
        assertEquals("Work: Defeat 2 entity.minecraft.zombie 1/2", line("Work"));
        kill();
        assertEquals("Work: Defeat 2 entity.minecraft.zombie (done)", line("Work"));
        post(new BlockEvent.BreakEvent(level, new BlockPos(3, 64, 9), STONE, game.player));
        post(new PlayerEvent.ItemCraftedEvent(game.player, new ItemStack(Items.CRAFTING_TABLE), null));
        place(new BlockPos(3, 64, 8), Blocks.OAK_PLANKS.m_49966_(), null, null);
        // The placement has not been counted yet.
        assertEquals(0, q.progress(3).count(), "placements count at the tick's end");
        game.tick(1);
        // Kill, break, craft and place objectives in order: two kills and one of each other event.
        assertEquals(List.of(2, 1, 1, 1), q.allProgress().stream().map(p -> p.count()).toList());
    }

    @Test
    void aBlockThePlayerPlacedEarnsNothingWhenBroken() {
        ActiveQuest q = accept("breaks");
        BlockPos own = new BlockPos(6, 64, 9);
        place(own, COBBLE, null, null);
        // Tick so the placement is recorded as the player's own before it is broken.
        game.tick(1);
        post(new BlockEvent.BreakEvent(level, own, COBBLE, game.player));
        assertEquals(0, q.progress(0).count());
        // Breaking a block the player did not place earns the one credit.
        post(new BlockEvent.BreakEvent(level, new BlockPos(6, 64, 10), COBBLE, game.player));
        assertEquals(1, q.progress(0).count());
    }

    @Test
    void twoPartBlocksCountOnceAndOnlyIfStillStanding() {
        ActiveQuest q = accept("beds");
        // Bed foot and head are placed as one multi-place event; the two halves count as a single
        // bed.
        place(new BlockPos(5, 64, 5), BED, new BlockPos(5, 64, 4), BED.setValue(BlockStateProperties.f_61391_, BedPart.HEAD));
        BlockPos door = new BlockPos(8, 64, 5);
        place(door.m_7494_(), DOOR.setValue(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), door, DOOR);
        game.tick(1);
        // The bed and door objectives each count 1, not 2.
        assertEquals(List.of(1, 1), q.allProgress().stream().map(p -> p.count()).toList());
        BlockPos gone = new BlockPos(10, 64, 5);
        place(gone, DOOR, gone.m_7494_(), DOOR.setValue(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER));
        // A door removed before the tick ends is not standing when placements are counted, so it
        // earns nothing.
        level.removeBlock(gone, false);
        level.removeBlock(gone.m_7494_(), false);
        game.tick(1);
        assertEquals(1, q.progress(1).count(), "a door broken within the tick");
    }

    @Test
    void areaWorkOutsideTheAreaOrOnAPausedCopyIsRefusedAndExplained() {
        ActiveQuest q = accept("build");
        place(new BlockPos(10, 64, 10), CHEST, null, null);
        game.tick(1);
        assertEquals(0, q.progress(0).count());
        // The action bar explains the refusal with the distance from the area.
        assertEquals("Build: 12 blocks outside the area", lastActionBar());
        place(new BlockPos(1, 64, 1), CHEST, null, null);
        game.tick(1);
        assertEquals(1, q.progress(0).count());
        // Marks the copy as interrupted; the 40 ticks let that take hold before the next
        // placement, which is refused with a "paused" message instead of counted.
        q.setTransactionFault("interrupted");
        game.tick(40);
        place(new BlockPos(-1, 64, 1), CHEST, null, null);
        game.tick(1);
        assertEquals(1, q.progress(0).count());
        assertEquals("Build is paused", lastActionBar());
    }

    @Test
    void theOtherPlayKindsEachCreditTheirObjective() {
        ActiveQuest q = accept("play");
        // Progress indices 0 to 10 match the play quest's objective order, and each message names
        // the kind being checked.
        post(new ItemFishedEvent(game.player, List.of(new ItemStack(Items.BEEF)), 1));
        assertEquals(1, q.progress(0).count(), "fish");
        post(new BabyEntitySpawnEvent(EntityType.COW.create(level), EntityType.COW.create(level), null, game.player));
        assertEquals(1, q.progress(1).count(), "breed");
        post(new AnimalTameEvent(EntityType.WOLF.create(level), game.player));
        assertEquals(1, q.progress(2).count(), "tame");
        VillagerEntityMCA ted = TestGame.villager(game, "Ted", "progress:tester", null);
        post(new TradeWithVillagerEvent(game.player, new MerchantOffer(), ted));
        assertEquals(1, q.progress(3).count(), "trade");
        TestGame.interact(game, ted);
        assertEquals(1, q.progress(4).count(), "talk");
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        post(new PlayerInteractEvent.RightClickItem(game.player, InteractionHand.MAIN_HAND));
        assertEquals(1, q.progress(5).count(), "use item");
        BlockPos table = new BlockPos(7, 64, 7);
        level.setBlock(table, Blocks.CRAFTING_TABLE.m_49966_(), 3);
        post(new PlayerInteractEvent.RightClickBlock(game.player, InteractionHand.MAIN_HAND, table,
                new BlockHitResult(new Vec3(7.5, 65, 7.5), Direction.UP, table, false)));
        assertEquals(1, q.progress(6).count(), "interact block");
        game.player.m_150109_().add(new ItemStack(Items.DIAMOND, 2));
        // The obtain objective is not driven by an event; the inventory is checked during these
        // ticks, so holding 2 diamonds gives a count of 2.
        game.tick(20);
        assertEquals(2, q.progress(7).count(), "obtain");
        game.player.teleportTo(level, 40, 64, 41, 0, 0);
        // Reaching the target is detected from the player's position during the ticks.
        game.tick(20);
        assertEquals(1, q.progress(8).count(), "reach");
        post(new PlayerWakeUpEvent(game.player));
        assertEquals(1, q.progress(9).count(), "sleep");
        post(new LivingEntityUseItemEvent.Finish(game.player, new ItemStack(Items.APPLE)));
        assertEquals(1, q.progress(10).count(), "finished use");
    }

    @Test
    void theVillagerAndZoneKindsEachCreditTheirObjective() {
        Village home = TestGame.village(game, "Kin");
        // Spawns a villager in the same village as the giver, which the escort and find-relative
        // objectives use later.
        VillagerEntityMCA.spawn(level, new BlockPos(30, 64, 2), "Kin", TESTER, home);
        VillagerEntityMCA gail = TestGame.villager(game, "Gail", "progress:tester", home);
        ActiveQuest q = accept("guard", gail);
        // One zombie death near 4, 64, 4 credits both the defend-villager and defend-location
        // objectives.
        kill();
        assertEquals(1, q.progress(0).count(), "defend villager");
        assertEquals(1, q.progress(1).count(), "defend location");
        // The giver is hurt and the player holds bread, so interacting counts as a heal.
        gail.setHealth(4);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        TestGame.interact(game, gail);
        assertEquals(1, q.progress(2).count(), "heal");
        game.player.teleportTo(level, 2, 64, 4, 0, 0);
        game.tick(20);
        // The protect objective counts ticks spent in the zone: 20 ticks give 20.
        assertEquals(20, q.progress(3).elapsedTicks(), "protect");
        gail.setPos(30, 64, 4);
        game.player.teleportTo(level, 30, 64, 5, 0, 0);
        // With the giver next to her relative at 30, 64 and the player beside them, one poll
        // credits both escort and find relative.
        game.tick(20);
        assertEquals(1, q.progress(4).count(), "escort");
        assertEquals(1, q.progress(5).count(), "find relative");
        Zombie infected = EntityType.ZOMBIE.create(level);
        // The zombie gets the giver's UUID, and a new villager with that UUID later replaces it,
        // which the quest counts as a cure.
        infected.setUUID(gail.m_20148_());
        gail.setRemoved(Entity.RemovalReason.DISCARDED);
        level.addFreshEntity(infected);
        game.tick(20);
        VillagerEntityMCA cured = VillagerEntityMCA.TYPE.create(level);
        cured.setUUID(gail.m_20148_());
        infected.setRemoved(Entity.RemovalReason.DISCARDED);
        level.addFreshEntity(cured);
        game.tick(20);
        assertEquals(1, q.progress(6).count(), "cure");
    }

    static ActiveQuest accept(String name) {
        // Uses a giver named "Tess" with no village for quests that do not depend on one.
        return accept(name, TestGame.villager(game, "Tess", "progress:tester", null));
    }

    static ActiveQuest accept(String name, VillagerEntityMCA giver) {
        ResourceLocation id = new ResourceLocation("progress", name);
        // Fails the test if the accept is refused, then returns the copy whose id matches, since
        // other tests' quests may also be active.
        assertTrue(QuestManager.accept(game.player, giver, id));
        return QuestCapabilities.get(game.player).orElseThrow().active().stream()
                .filter(a -> a.questId().equals(id)).findFirst().orElseThrow();
    }

    static void kill() {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // The zombie is added to the level at 4, 64, 4 before its death event, so zone objectives
        // can see where it died.
        zombie.setPos(4, 64, 4);
        level.addFreshEntity(zombie);
        post(new LivingDeathEvent(zombie, new DamageSource("x", game.player, game.player)));
    }

    /** Sets one block, or both halves of a two-part block, and posts the placement as the game does. */
    static void place(BlockPos a, BlockState s, BlockPos b, BlockState t) {
        // Each snapshot is taken before its block is set, so it holds the state the placement
        // replaced.
        List<BlockSnapshot> snapshots = new ArrayList<>(List.of(BlockSnapshot.create(level.m_46472_(), level, a)));
        level.setBlock(a, s, 3);
        if (b != null) {
            snapshots.add(BlockSnapshot.create(level.m_46472_(), level, b));
            level.setBlock(b, t, 3);
        }
        // STONE is passed as the block placed against. One position posts a single-place event;
        // two post a multi-place event, as the game does for two-part blocks.
        post(b == null ? new BlockEvent.EntityPlaceEvent(snapshots.get(0), STONE, game.player)
                : new BlockEvent.EntityMultiPlaceEvent(snapshots, STONE, game.player));
    }

    static void post(net.minecraftforge.eventbus.api.Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    /**
     * The newest feedback line for the quest title, or "" if there is none.
     */
    static String line(String title) {
        return ProgressFeedback.current().stream().map(Component::getString)
                .filter(s -> s.startsWith(title + ":")).reduce((x, y) -> y).orElse("");
    }

    /**
     * The last action bar message sent to the player, or "" if none has been sent.
     */
    static String lastActionBar() {
        List<Component> bar = game.player.actionBarMessages();
        return bar.isEmpty() ? "" : bar.get(bar.size() - 1).getString();
    }
}
