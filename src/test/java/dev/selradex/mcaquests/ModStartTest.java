/*
 * Starts the game with only the mod's own data, checks that the mod is loaded under its id and
 * that the player is in the collection the server reports, then runs three ticks and stops.
 */
package dev.selradex.mcaquests;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void launcherStartsTheModAndRunsTheServer() {
        ForgeLauncher game = ForgeLauncher.start(null);
        assertInstanceOf(McaQuests.class, game.mods.get("mcaquests"));
        assertTrue(game.server.m_6846_().m_11314_().contains(game.player));
        game.tick(3);
        game.stop();
    }
}
