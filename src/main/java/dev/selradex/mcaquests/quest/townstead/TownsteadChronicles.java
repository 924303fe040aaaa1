/*
 * Turns quest outcomes into Townstead chronicle milestones along three paths. Quest completions
 * arrive as receipts read under CONSUMER, drained when a player logs in, when a receipt-ready
 * event fires, and on a periodic sweep over online players; each receipt is acknowledged after it
 * is handled. Project completions and successful situation resolutions come straight from their
 * events. Every path picks the first matching policy through TownsteadChroniclePolicy.select and
 * ends in record, usually after queueing the work with server.execute.
 */
package dev.selradex.mcaquests.quest.townstead;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.api.McaQuestsApi;
import dev.selradex.mcaquests.api.QuestCompletionReceipt;
import dev.selradex.mcaquests.api.event.ProjectEvent;
import dev.selradex.mcaquests.api.event.QuestCompletionReceiptReadyEvent;
import dev.selradex.mcaquests.api.event.SituationResolvedEvent;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadChronicleOutcome;
import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.situation.QuestDefinitions;
import dev.selradex.mcaquests.quest.template.PlaceholderResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Records McA: Quests outcomes (completed quests, completed projects and
 * successfully resolved situations) as Townstead chronicle milestones when a
 * {@link TownsteadChroniclePolicy} binds them. The outcome returned by Townstead
 * is only logged.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class TownsteadChronicles {

    /** Receipt consumer for chronicle observation. */
    public static final ResourceLocation CONSUMER =
            new ResourceLocation("mcaquests", "townstead_chronicles");

    /** Interval, in ticks, between receipt sweeps over online players. */
    private static final int POLL_TICKS = 1200;

    /**
     * Caps how many receipts a single drain call reads and acknowledges; with 40 pending, one call
     * handles at most 16 of them.
     */
    private static final int BATCH = 16;

    private TownsteadChronicles() {}

    /**
     * Whether chronicle recording is enabled in the config and supported by the
     * loaded Townstead.
     */
    public static boolean recording() {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        // The config flags are checked first, so the bridge is only queried when both settings are
        // on.
        return McaQuestsConfig.COMMON.townsteadEnabled.get()
                && McaQuestsConfig.COMMON.townsteadRecordChronicles.get()
                && bridge.isAvailable()
                && bridge.has(TownsteadCapability.RECORD_CHRONICLES)
                && TownsteadFeatureAvailability.systemEnabled("chronicles");
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && recording()) {
            drain(sp);
        }
    }

    @SubscribeEvent
    public static void onReceiptReady(QuestCompletionReceiptReadyEvent event) {
        ServerPlayer sp = event.getPlayer();
        MinecraftServer server = sp.m_20194_();
        // The drain is queued on the server executor instead of running inside the event handler;
        // without a server nothing is queued.
        if (server != null && recording()) server.execute(() -> drain(sp));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase and only when the tick count is a multiple of 1200, for
        // example at ticks 1200 and 2400, not at 1201.
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % POLL_TICKS != 0 || !recording()) return;
        for (ServerPlayer sp : event.getServer().m_6846_().m_11314_()) {
            drain(sp);
        }
    }

    static void drain(ServerPlayer player) {
        // When m_9232_ is true for this player, the call returns before anything is read or
        // acknowledged.
        if (player.m_9232_()) return;
        List<QuestCompletionReceipt> receipts;
        // A read failure is logged at debug level and the method returns, so this call
        // acknowledges no receipts.
        try {
            receipts = McaQuestsApi.readCompletionReceipts(player, CONSUMER, BATCH);
        } catch (RuntimeException failure) {
            McaQuests.LOGGER.debug("[MCA: Quests] Could not read completion receipts for chronicles: {}",
                    failure.toString());
            return;
        }
        // Each receipt is acknowledged only after recordQuest returns; if recordQuest throws, the
        // loop stops and that receipt stays unacknowledged in this pass.
        for (QuestCompletionReceipt receipt : receipts) {
            recordQuest(player, receipt);
            // Every receipt is acknowledged, whether or not a policy bound it.
            McaQuestsApi.acknowledgeCompletionReceipt(player, CONSUMER,
                    receipt.providerEpoch(), receipt.receiptId());
        }
    }

    /**
     * Turns one completion into a chronicle milestone, only when a policy binds it.
     */
    private static void recordQuest(ServerPlayer player, QuestCompletionReceipt receipt) {
        // An unresolved definition gives an empty category, so any policy that lists categories
        // cannot match this quest.
        Optional<QuestDefinition> def = QuestDefinitions.resolve(receipt.questId());
        Optional<TownsteadChroniclePolicy> policy = TownsteadChroniclePolicy.select(
                TownsteadChroniclePolicy.Outcome.QUEST_COMPLETED, receipt.questId(),
                def.flatMap(QuestDefinition::category));
        if (policy.isEmpty()) return;

        // The giver is looked up in the dimension where the quest was accepted; a missing level
        // yields no giver, and a giver that is not a LivingEntity is passed on as null.
        ServerLevel level = levelOf(player.m_20194_(), receipt.acceptedDimension());
        Entity giver = level == null ? null : level.m_8791_(receipt.giverId());
        Map<String, String> params = new HashMap<>();
        PlaceholderResolver resolver = PlaceholderResolver.forPlayer(player);
        // Uses the title resolved with the player's placeholders, or the raw quest id when no
        // definition resolves.
        params.put("quest", def.map(d -> d.title(resolver).getString())
                .orElse(receipt.questId().toString()));
        record(player.m_284548_(), player,
                giver instanceof LivingEntity le ? le : null, policy.get(), params);
    }

    @SubscribeEvent
    public static void onProjectCompleted(ProjectEvent.Completed event) {
        if (!recording()) return;
        // Projects pass no category, so a policy that lists categories never matches a project.
        Optional<TownsteadChroniclePolicy> policy = TownsteadChroniclePolicy.select(
                TownsteadChroniclePolicy.Outcome.PROJECT_COMPLETED, event.state().projectId(),
                Optional.empty());
        if (policy.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The chronicle is credited to the first participant who is online.
        ServerPlayer actor = firstOnline(server, event.state().participants());
        if (actor == null) return;
        ServerLevel level = levelOf(server, event.state().anchorDimension());
        // Takes the first sponsor that resolves to a LivingEntity in the anchor level, otherwise
        // null, which makes the cast below hold.
        Entity sponsor = level == null ? null : event.state().sponsors().stream()
                .map(level::m_8791_).filter(e -> e instanceof LivingEntity).findFirst().orElse(null);
        Map<String, String> params = new HashMap<>();
        params.put("project", event.definition().displayTitle().getString());
        // The actor's level is read when the queued task runs, not when the event fires.
        server.execute(() -> record(actor.m_284548_(), actor,
                (LivingEntity) sponsor, policy.get(), params));
    }

    @SubscribeEvent
    public static void onSituationResolved(SituationResolvedEvent event) {
        // Failed or other resolutions, and resolutions with no resolving player, record nothing.
        if (!recording() || event.getResolution() != SituationResolvedEvent.Resolution.SUCCESS
                || event.getResolvingPlayer() == null) return;
        Optional<TownsteadChroniclePolicy> policy = TownsteadChroniclePolicy.select(
                TownsteadChroniclePolicy.Outcome.SITUATION_RESOLVED, event.getDefinitionId(),
                Optional.empty());
        if (policy.isEmpty()) return;
        ServerPlayer actor = event.getResolvingPlayer();
        Map<String, String> params = new HashMap<>();
        // Uses only the path with underscores turned into spaces, so an id with the path lost_cart
        // yields "lost cart".
        params.put("situation", event.getDefinitionId().m_135815_().replace('_', ' '));
        MinecraftServer server = actor.m_20194_();
        if (server != null) {
            // Without a server the milestone is dropped; no other entity is credited for
            // situations.
            server.execute(() -> record(actor.m_284548_(), actor, null, policy.get(), params));
        }
    }

    /**
     * Records one milestone through the Townstead bridge, if recording is still enabled.
     */
    private static void record(ServerLevel level, LivingEntity actor, @Nullable LivingEntity other,
                               TownsteadChroniclePolicy policy, Map<String, String> params) {
        // Checked again because the call may run on a later tick, after the config or the bridge
        // has changed.
        if (!recording()) return;
        TownsteadChronicleOutcome outcome = TownsteadBridge.Holder.get().recordChronicle(
                level, actor, other, policy.trigger(), policy.magnitude(), params);
        // The outcome is only logged.
        McaQuests.LOGGER.debug("[MCA: Quests] Chronicle {} for {}: {}",
                policy.trigger(), actor.m_7755_().getString(), outcome);
    }

    @Nullable
    private static ServerLevel levelOf(@Nullable MinecraftServer server, @Nullable ResourceLocation dimension) {
        // A null server or dimension gives null; otherwise the dimension key is built from the
        // location and passed to m_129880_.
        return server != null && dimension != null
                ? server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension)) : null;
    }

    @Nullable
    private static ServerPlayer firstOnline(MinecraftServer server, Set<UUID> players) {
        // The first online participant in the set's iteration order is returned; null means nobody
        // is online, and the project records nothing.
        for (UUID uuid : players) {
            ServerPlayer sp = server.m_6846_().m_11259_(uuid);
            if (sp != null) return sp;
        }
        return null;
    }
}
