package dev.selradex.mcaquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcaquests.client.ClientQuestHighlights;

import java.util.List;
import java.util.UUID;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void launcherStartsTheModRunsTheServerAndAClientLogoutClearsHighlights() {
        ForgeLauncher game = ForgeLauncher.start(null);
        assertInstanceOf(McaQuests.class, game.mods.get("mcaquests"));
        assertEquals(2, ModLoadingContext.get().getConfigs().size());
        assertTrue(game.server.m_6846_().m_11314_().contains(game.player));

        game.tick(3);
        UUID villager = UUID.randomUUID();
        ClientQuestHighlights.update(List.of(villager));
        game.stop();
        assertFalse(ClientQuestHighlights.contains(villager));
    }
}
