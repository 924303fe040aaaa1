/*
 * Tests quest content loading: quests come from the bundled pack and from a file pack, files with
 * a wrong type or field are skipped, and a content failure is recorded with its reason. It also
 * checks that strict JSON validation, switched on through a temporary config file, makes a reload
 * fail with a validation error. The failed reload leaves the loaded quests and their generation as
 * they were.
 */
package dev.selradex.mcaquests.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.quest.objective.ItemDeliveryObjective;
import dev.selradex.mcaquests.quest.objective.ObjectiveTypes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletionException;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.Test;

class QuestContentTest {
    /**
     * The game starts with the "content" scenario once, when the class loads, and all tests share
     * its registry.
     */
    static final ForgeLauncher GAME = TestGame.start("content");
    static final ResourceLocation GOOD = new ResourceLocation("content", "good");

    static Optional<QuestDefinition> quest(String id) {
        return QuestRegistry.get(new ResourceLocation(id));
    }

    @Test
    void loadsBundledAndPackQuestsSkippingBrokenFiles() {
        // Each loaded quest records its source pack; this quest comes from the file pack.
        assertEquals(Optional.of("file/content"), QuestRegistry.sourceOf(GOOD));
        assertEquals(Optional.of(BuiltinPack.PACK_ID), QuestRegistry.sourceOf(new ResourceLocation("mcaquests", "honored_envoy")));
        assertTrue(quest("mcaquests:template_fisherman_catch").isPresent());
        assertTrue(quest("content:tagged").isPresent());
        // Files with an unknown type or a bad field are left out instead of stopping the load.
        assertFalse(quest("content:bad_type").isPresent());
        assertFalse(quest("content:bad_field").isPresent());
        // bundled compat content waits for its mod
        assertFalse(quest("mcaquests:compat/iceandfire/netherite_dragon_armor").isPresent());
    }

    @Test
    void validationRules() throws IOException {
        QuestDefinition good = QuestRegistry.get(GOOD).orElseThrow();
        // The good quest names a guidance objective it does not have; that guidance is dropped on
        // load and the quest is still accepted.
        assertTrue(good.guidance().isEmpty(), "guidance naming a missing objective is dropped");
        assertFalse(good.repeatable());
        assertFalse(((ItemDeliveryObjective) good.objectives().get(0)).consume());
        // "consume" is given as a string where a boolean is expected, so parsing fails and the
        // error message names the field.
        String bad = "{\"type\":\"mcaquests:item_delivery\",\"item\":\"minecraft:paper\",\"count\":1,\"consume\":\"yes\"}";
        String error = ObjectiveTypes.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(bad))
                .error().orElseThrow().message();
        assertTrue(error.contains("'consume'"), error);

        // A quest can load and still be recorded as unavailable; this tagged quest is, while the
        // good quest is not.
        assertTrue(UnavailableContent.get(UnavailableContent.Kind.QUEST, new ResourceLocation("content", "tagged")).isPresent());
        assertFalse(UnavailableContent.get(UnavailableContent.Kind.QUEST, GOOD).isPresent());

        // Generation is recorded so the test can show afterward that the failed reload did not
        // replace the registry.
        int generation = QuestRegistry.generation();
        Path file = Path.of("config", "mcaquests-common.toml");
        Files.writeString(file, "[content]\n\tstrictJsonValidation = true\n");
        // The config is reloaded so the new strict setting applies to the next content reload.
        ForgeLauncher.loadConfigs();
        try {
            // the reload's future fails with the listener's exception, as on a server
            Throwable e = assertThrows(CompletionException.class, GAME::reload).getCause();
            assertInstanceOf(QuestValidationException.class, e);
            // In strict mode a problem with 'repeatable' that the lenient load accepted becomes a
            // hard error, and its message names the field.
            assertTrue(e.getMessage().contains("'repeatable'"), e.getMessage());
        } finally {
            // The file is removed and configs reloaded even when an assertion fails, so other
            // tests run with lenient validation.
            Files.delete(file);
            ForgeLauncher.loadConfigs();
        }
        assertEquals(generation, QuestRegistry.generation());
        assertEquals(Optional.of("file/content"), QuestRegistry.sourceOf(GOOD));
    }

    @Test
    void aQuestOnAnEmptyTagIsNotOfferedAndSaysWhy() {
        ResourceLocation dig = new ResourceLocation("content", "dig");
        // A quest on an empty tag is recorded as unavailable, and the reason names the tag as
        // matching nothing.
        assertTrue(UnavailableContent.get(UnavailableContent.Kind.QUEST, dig).orElseThrow().why().reason()
                .getString().contains("tagged Nothing"));
        assertFalse(QuestManager.accept(GAME.player, TestGame.villager(GAME, "Mo", "content:miner", null), dig));
    }
}
