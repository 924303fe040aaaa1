/*
 * Drives quests and projects that rely on Townstead through a test host, installed as the
 * Townstead API, whose settings, professions, chronicles, villager needs and politics the tests
 * change directly. Work completions are posted as Townstead events, and need levels are put into
 * the host and read by a periodic poll. The tests then check the client's quest cards, career XP
 * and chronicle entries. Switching a Townstead system off and waiting one reconcile period pauses
 * the matching quests and projects and gives the reason. Switching it back on resumes them. The
 * host and settings are static and shared, so tests that disable a system or set flags put them
 * back before they finish.
 */
package dev.selradex.mcaquests.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aetherianartificer.townstead.api.v1.PoliticsApi;
import com.aetherianartificer.townstead.api.v1.SettingsApi;
import com.aetherianartificer.townstead.api.v1.TownsteadApiV1;
import com.aetherianartificer.townstead.api.v1.event.WorkCompletedEvent;
import com.aetherianartificer.townstead.api.v1.model.AuthorityDecision;
import com.aetherianartificer.townstead.api.v1.model.FactionSnapshot;
import com.aetherianartificer.townstead.api.v1.model.NeedLevelSnapshot;
import com.aetherianartificer.townstead.api.v1.model.NeedsSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ProfessionProgressSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ProfessionSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ProgressionTrackSnapshot;
import com.aetherianartificer.townstead.api.v1.model.VillageId;

import dev.selradex.mcaquests.TestGame;
import dev.selradex.mcaquests.client.ClientGuidanceData;
import dev.selradex.mcaquests.client.ClientProjectData;
import dev.selradex.mcaquests.client.ProjectMenuScreen;
import dev.selradex.mcaquests.network.GuideDetailRequestC2SPacket;
import dev.selradex.mcaquests.network.ProjectActionC2SPacket;
import dev.selradex.mcaquests.project.ProjectManager;
import dev.selradex.mcaquests.client.ClientQuestData;
import dev.selradex.mcaquests.network.QuestMenuActionC2SPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.quest.QuestLogEntry;

import forge.net.mca.entity.VillagerEntityMCA;
import forge.net.mca.server.world.data.Village;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.ForgeLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TownsteadTest {
    /**
     * Profession id used for every test villager and for the host's single profession definition.
     */
    static final String T = "townstead:tester";
    static final ResourceLocation WORK = new ResourceLocation("t7", "work"), NEED = new ResourceLocation("t7", "need");
    /**
     * Test host that stands in for Townstead; its fields are changed directly to control what the
     * API serves.
     */
    static final TownsteadApiV1.Host HOST = new TownsteadApiV1.Host();
    static final SettingsApi.Values SETTINGS = new SettingsApi.Values();
    static ForgeLauncher game;

    @BeforeAll
    static void start() {
        // Turns on the work, careers and chronicles systems; the pause test switches work off by
        // adding it to disabledSystems, not by removing it here.
        SETTINGS.systemIds.addAll(List.of("work", "careers", "chronicles"));
        HOST.settings = SETTINGS;
        HOST.chronicles.triggers.add("t7:done");
        HOST.professions.definitions.put(T, new ProfessionSnapshot(T, Component.m_237113_("Tester"), List.of(),
                List.of(), false, Optional.of(new ProgressionTrackSnapshot(List.of(100), 1, 1000, 0))));
        // The host is installed and Townstead is marked loaded before the game starts, so the
        // bridge probe at startup finds the API.
        TownsteadApiV1.install(HOST);
        ModList.get().add("townstead");
        game = TestGame.start("townstead");
    }

    /**
     * Spawns a giver of the test profession in the given village and asks to accept the quest
     * through the network channel; it returns the giver even if the accept was refused.
     */
    static VillagerEntityMCA accept(Village home, ResourceLocation quest) {
        VillagerEntityMCA giver = TestGame.villager(game, "V", T, home);
        send(giver, quest);
        return giver;
    }

    static void send(VillagerEntityMCA giver, ResourceLocation quest) {
        QuestNetwork.CHANNEL.sendToServer(new QuestMenuActionC2SPacket(giver.m_20148_(), quest,
                QuestMenuActionC2SPacket.Action.ACCEPT));
    }

    /**
     * The client-side card for a quest, or empty once it has completed or was never accepted.
     */
    static Optional<QuestLogEntry> card(ResourceLocation quest) {
        return ClientQuestData.active().stream().filter(e -> e.questId().equals(quest)).findFirst();
    }

    static void work(VillagerEntityMCA villager) {
        // Reports one unit of "build" work by the given villager, as Townstead would after a job.
        TownsteadApiV1.post(new WorkCompletedEvent(villager, T, "build", Optional.empty(), 1));
    }

    /**
     * Career XP on the host's profession track, with 0 when there is no progress yet.
     */
    static int xp() {
        return HOST.professions.progress(game.player, T).map(ProfessionProgressSnapshot::xp).orElse(0);
    }

    /**
     * Replaces all of the villager's needs with a single hunger reading in the named band; only
     * the band changes between calls.
     */
    static void need(VillagerEntityMCA villager, String band) {
        HOST.villagers.needLevels.put(villager.m_20148_(), new NeedsSnapshot(Map.of("townstead:hunger",
                new NeedLevelSnapshot("townstead:hunger", 50, 0, 100, 50, band, false, true))));
    }

    @Test
    void workInTheAcceptedVillageCompletesPaysCareerXpAndIsChronicled() {
        Village home = TestGame.village(game, "A");
        VillagerEntityMCA giver = accept(home, WORK);
        // Work by a villager living in another village does not count, so the card is still
        // present.
        work(TestGame.villager(game, "Far", T, TestGame.village(game, "B")));
        assertTrue(card(WORK).isPresent());
        int xp = xp();
        work(TestGame.villager(game, "Near", T, home));
        assertTrue(card(WORK).isEmpty());
        // Completing the work quest pays exactly 5 career XP.
        assertEquals(xp + 5, xp());
        // The chronicle entry is checked after some ticks rather than at completion, giving the
        // entry time to be recorded.
        game.tick(20);
        // Only the newest entry is checked, because the host's list also holds entries from
        // earlier tests.
        var entry = HOST.chronicles.entries.get(HOST.chronicles.entries.size() - 1);
        assertEquals(List.of("t7:done", game.player.m_20148_(), giver.m_20148_(), "Work"),
                List.of(entry.trigger(), entry.actor(), entry.other(), entry.params().get("quest")));
    }

    @Test
    void aNeedHeldInItsBandForHoldTicksCompletesThroughThePoll() {
        VillagerEntityMCA giver = accept(TestGame.village(game, "C"), NEED);
        // A band outside the objective's target does not count, however long it is held.
        need(giver, "hungry");
        game.tick(100);
        assertTrue(card(NEED).isPresent());
        need(giver, "well_fed");
        // Holding the target band for 100 ticks of polling completes the quest.
        game.tick(100);
        assertTrue(card(NEED).isEmpty());
    }

    @Test
    void switchingWorkOffPausesItsQuestWithTheReasonAndOnAgainResumes() {
        Village home = TestGame.village(game, "D");
        VillagerEntityMCA giver = accept(home, WORK);
        SETTINGS.disabledSystems.add("work");
        // The pause is only applied at the next reconcile, so the test waits that many ticks
        // before checking the card.
        game.tick(TownsteadFeatureAvailability.RECONCILE_TICKS);
        QuestLogEntry paused = card(WORK).orElseThrow();
        assertTrue(paused.suspended());
        assertTrue(paused.suspensionReason().orElseThrow().getString().contains("work"));
        // Work reported while paused is ignored, so the quest stays open.
        work(giver);
        assertTrue(card(WORK).isPresent());
        SETTINGS.disabledSystems.remove("work");
        game.tick(TownsteadFeatureAvailability.RECONCILE_TICKS);
        assertFalse(card(WORK).orElseThrow().suspended());
        // After resuming, the same work completes the quest.
        work(giver);
        assertTrue(card(WORK).isEmpty());
    }

    @Test
    void probeBindsWhatTheApiServesAndItsReadsGateOffers() {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        // With only settings and the systems above installed, the bridge binds reading settings
        // and observing work, but not calendar or politics.
        assertTrue(bridge.has(TownsteadCapability.READ_SETTINGS) && bridge.has(TownsteadCapability.OBSERVE_WORK));
        assertFalse(bridge.has(TownsteadCapability.READ_CALENDAR) || bridge.has(TownsteadCapability.READ_POLITICS));
        // The binding path lists what the probe tried, so it names calendar.today even though the
        // calendar was not bound.
        assertTrue(bridge.bindingPath().contains("calendar.today"));
        PoliticsApi.Values politics = new PoliticsApi.Values();
        HOST.politics = politics;
        // Installing politics and binding again adds the politics read.
        assertTrue(TownsteadBridge.Holder.bind().has(TownsteadCapability.READ_POLITICS));

        Village home = TestGame.village(game, "F");
        ResourceLocation auth = new ResourceLocation("t7", "auth"), crown = new ResourceLocation("t7", "crown");
        // The village's faction is keyed by the overworld's dimension id and the village id.
        politics.factions.put(new VillageId(game.server.overworld().m_46472_().m_135782_(), home.getId()),
                new FactionSnapshot(crown, crown, "Crown", "active", true, 1, Optional.empty()));
        VillagerEntityMCA giver = accept(home, auth);
        // With a faction but no authority decision for the player, the auth quest is not accepted.
        assertTrue(card(auth).isEmpty());
        // The decision key is the player's UUID, the faction and a lead id; a granted decision
        // lets the same accept succeed.
        politics.decisions.put(List.of(game.player.m_20148_(), crown, new ResourceLocation("t7", "lead")),
                new AuthorityDecision(true, null, Optional.empty()));
        send(giver, auth);
        assertTrue(card(auth).isPresent());

        // Turning off villager hunger and refreshing availability right away makes the need quest
        // unofferable; the flag is cleared afterward so later tests are unaffected.
        SETTINGS.flags.put("needs.enableVillagerHunger", false);
        TownsteadFeatureAvailability.refresh(game.server);
        send(TestGame.villager(game, "H", T, home), NEED);
        assertTrue(card(NEED).isEmpty());
        SETTINGS.flags.clear();
        TownsteadFeatureAvailability.refresh(game.server);
    }

    @Test
    void aWorkProjectIsOfferedOnlyWhileWorkIsOnAndAHeldOneSaysWhy() {
        VillagerEntityMCA foreman = TestGame.villager(game, "Foreman", "townstead:foreman", TestGame.village(game, "G"));
        SETTINGS.disabledSystems.add("work");
        TownsteadFeatureAvailability.refresh(game.server);
        // Clears the current screen first, so a screen left open by an earlier step cannot make
        // the check below pass.
        Minecraft.m_91087_().m_91152_(null);
        TestGame.interact(game, foreman);
        // While work is disabled the foreman offers no project menu.
        assertFalse(Minecraft.m_91087_().f_91080_ instanceof ProjectMenuScreen);
        SETTINGS.disabledSystems.remove("work");
        TownsteadFeatureAvailability.refresh(game.server);
        assertTrue(TestGame.interact(game, foreman));
        String key = ((ProjectMenuScreen) Minecraft.m_91087_().f_91080_).menu().cards().get(0).project().instanceKey();
        ProjectManager.act(game.player, key, ProjectActionC2SPacket.Action.JOIN);
        SETTINGS.disabledSystems.add("work");
        // Disabling work on a joined project pauses it at the next reconcile, and the client
        // receives a reason that mentions work.
        game.tick(TownsteadFeatureAvailability.RECONCILE_TICKS);
        assertTrue(ClientProjectData.projects().get(0).pausedReason().orElseThrow().getString().contains("work"));
        QuestNetwork.CHANNEL.sendToServer(new GuideDetailRequestC2SPacket(key));
        // One tick lets the server answer the guide detail request before the client data is read.
        game.tick(1);
        // The paused objective's count line in the guide carries the same work reason.
        assertTrue(ClientGuidanceData.detail(key).orElseThrow().objectives().get(0).counts().get(0).getString().contains("work"));
        SETTINGS.disabledSystems.remove("work");
        game.tick(TownsteadFeatureAvailability.RECONCILE_TICKS);
        assertTrue(ClientProjectData.projects().get(0).pausedReason().isEmpty());
    }
}
