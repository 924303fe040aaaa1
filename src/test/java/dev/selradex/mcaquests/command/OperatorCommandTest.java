/*
 * Tests the operator repair command for active quest copies: inspecting a player's copies,
 * previewing a credit or rebind, and applying it only with a matching confirm. A single "bake"
 * copy, accepted once in start, is shared by every test, so each test reads the current progress
 * count instead of assuming it starts at zero. A repair must be previewed before its confirm will
 * apply. A confirm is refused if the copy or the computed repair has changed since the preview,
 * and a preview can be used only once.
 */
package dev.selradex.mcaquests.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.QuestCapabilities;
import forge.net.mca.entity.VillagerEntityMCA;

import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OperatorCommandTest {
    static ForgeLauncher game;
    /**
     * Source with permission level 2 for the player "Dev", the operator every test issues commands
     * as.
     */
    static CommandSourceStack op;
    /**
     * The player's first active copy after start, which is the "bake" quest; the static field lets
     * all three tests inspect and credit the same copy.
     */
    static ActiveQuest copy;

    @BeforeAll
    static void start() {
        game = TestGame.start("console");
        op = new CommandSourceStack(game.server, game.player, "Dev", 2);
        VillagerEntityMCA v = TestGame.villager(game, "Baker", "minecraft:farmer", null);
        assertTrue(QuestManager.accept(game.player, v, new ResourceLocation("t8", "bake")));
        copy = QuestCapabilities.get(game.player).orElseThrow().active().get(0);
    }

    /**
     * Runs one command line and joins every feedback message's plain text with newlines, so
     * assertions can match text across several messages.
     */
    static String run(CommandSourceStack source, String line) {
        return game.runCommand(source, line).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    @Test
    void operatorInspectsAndCreditsACopyAfterPreview() {
        String id = copy.instance().toString();
        // The count is read here because the other tests may already have credited this shared
        // copy.
        int n = copy.progress(0).count();
        assertTrue(run(op, "/mcaquests debug active Dev").contains(id + "  t8:bake"));
        assertTrue(run(op, "/mcaquests debug active Dev " + id).contains("[0] mcaquests:craft_item " + n + "/3"));
        assertTrue(run(op, "/mcaquests debug active Dev " + id + " credit 0 1").contains("count " + n + " -> " + (n + 1)));
        assertEquals(n, copy.progress(0).count());
        // The words after confirm become the recorded reason, which the next inspection shows.
        assertTrue(run(op, "/mcaquests debug active Dev " + id + " credit 0 1 confirm lost crafts").startsWith("Applied"));
        assertEquals(n + 1, copy.progress(0).count());
        assertTrue(run(op, "/mcaquests debug active Dev " + id).contains("reason: lost crafts"));
    }

    @Test
    void unpreviewedChangedOverdrawnAndNonOperatorRepairsAreRefused() {
        String cmd = "/mcaquests debug active Dev " + copy.instance() + " credit 0 ";
        // Confirming with no preview on record is refused.
        assertTrue(run(op, cmd + "1 confirm").startsWith("Refused: preview this exact repair first"));
        run(op, cmd + "1");
        CommandSourceStack console = new CommandSourceStack(game.server, null, "Server", 4);
        run(console, cmd + "1");
        assertTrue(run(console, cmd + "1 confirm").startsWith("Applied"));
        assertTrue(run(op, cmd + "1 confirm").startsWith("Refused: the copy changed since the preview"));
        assertTrue(run(op, cmd + "1 confirm").startsWith("Refused: preview this exact repair first"));
        // Crediting 9 against a target of 3 is rejected with a message naming how many are still
        // needed.
        assertTrue(run(op, cmd + "9").contains("still needed"));
        CommandSourceStack player = new CommandSourceStack(game.server, game.player, "Dev", 0);
        // At permission level 0 the debug branch cannot be parsed at all, so the player sees the
        // generic unknown-command error rather than a refusal.
        assertTrue(run(player, cmd + "1").startsWith("Unknown or incomplete command"));
    }

    @Test
    void rebindHereAppliesOnlyWhereItWasPreviewed() {
        VillagerEntityMCA guard = TestGame.villager(game, "Guard", "minecraft:farmer", TestGame.village(game, "Vale"));
        assertTrue(QuestManager.accept(game.player, guard, new ResourceLocation("t8", "watch")));
        // Index 1 is the "watch" copy, because the shared "bake" copy was accepted first and sits
        // at index 0.
        String cmd = "/mcaquests debug active Dev " + QuestCapabilities.get(game.player).orElseThrow().active().get(1).instance()
                + " rebind 0 here";
        game.player.moveTo(new BlockPos(40, 64, 0));
        // "here" takes the position of the player issuing the command, so the preview shows the
        // binding moving to 40, 64, 0.
        assertTrue(run(op, cmd).contains("-> 40, 64, 0 in"));
        game.player.moveTo(new BlockPos(-40, 64, 0));
        // After the player moves to -40, 64, 0 the same command would bind elsewhere, so the
        // confirm is refused; a fresh preview from the new spot lets it apply.
        assertTrue(run(op, cmd + " confirm").startsWith("Refused: the repair would now differ from the preview"));
        run(op, cmd);
        assertEquals("Applied", run(op, cmd + " confirm").split(":")[0]);
    }
}
