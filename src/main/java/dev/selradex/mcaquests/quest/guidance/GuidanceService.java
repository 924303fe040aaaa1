package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.guide.GuideVerb;
import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.network.GuideDetailS2CPacket;
import dev.selradex.mcaquests.network.GuidanceSyncS2CPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.project.ProjectGuides;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.GuidanceSelection;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The server side of guidance. Every {@link #REFRESH_TICKS} it plans each held quest and project,
 * picks the task to guide (the followed one, or {@link AutoFocus}'s choice) and sends the list; while
 * the player holds a detail request it also sends the full {@link GuideDetail} for that instance.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class GuidanceService {
    /** A detail request lapses this long after its last renewal; the detail screen renews every 40 ticks. */
    static final long HOLD_TICKS = 100L;
    static final int REFRESH_TICKS = 20;
    /** A credited advance this recent ranks a quest as just advanced. */
    private static final long ADVANCED_TICKS = 200L;
    /** A drawn target this close (squared blocks) ranks as nearby. */
    private static final double NEARBY_SQ = 32.0D * 32.0D;

    private record Hold(String key, long until) {}

    private record Pick(String key, long since) {}

    private static final Map<UUID, Hold> HOLDS = new ConcurrentHashMap<>();
    /** The task each player was last guided to, and since when: AutoFocus's previous pick. */
    private static final Map<UUID, Pick> PICKS = new ConcurrentHashMap<>();

    private GuidanceService() {}

    /** Holds (and sends at once) the detail for {@code instanceKey}; an empty key releases the hold. */
    public static void requestDetail(ServerPlayer player, String instanceKey) {
        if (instanceKey == null || instanceKey.isEmpty()) {
            HOLDS.remove(player.m_20148_());
            return;
        }
        HOLDS.put(player.m_20148_(), new Hold(instanceKey, player.m_9236_().m_46467_() + HOLD_TICKS));
        sendDetail(player, instanceKey);
    }

    /** Sets what the player follows, then sends the guidance and the journal (its tracked flags). */
    public static void select(ServerPlayer player, GuidanceSelection selection) {
        QuestCapabilities.get(player).ifPresent(data -> data.setSelection(selection));
        refresh(player);
        QuestManager.syncLog(player);
    }

    /** Plans every held quest and project, chooses the guided one and sends the list. */
    public static void refresh(ServerPlayer player) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) {
            return;
        }
        UUID id = player.m_20148_();
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        GuidanceSelection selection = data.selection();
        Supplier<String> name = GuidancePlanner.playerName(player);
        List<TaskGuide> tasks = new ArrayList<>();
        List<AutoFocus.Candidate> candidates = new ArrayList<>();
        for (ActiveQuest active : data.active()) {
            GuidancePlanner.Plan plan = GuidancePlanner.plan(player, level, data, active, pinned(selection, active),
                    false, name);
            // Records credited advances (for the detail's recent lines and JUST_ADVANCED); the
            // acknowledgement itself is sent by the progress events.
            ProgressLog.observe(player, plan, now);
            tasks.add(plan.task());
            candidates.add(new AutoFocus.Candidate(plan.task().instanceKey(),
                    tier(player, plan.task(), plan.villager().isPresent(), now)));
        }
        for (ProjectGuides.Plan plan : ProjectGuides.plans(player, selection.projectKey(), selection.objectiveKey(), "")) {
            tasks.add(plan.task());
            candidates.add(new AutoFocus.Candidate(plan.task().instanceKey(),
                    tier(player, plan.task(), plan.villager().isPresent(), now)));
        }
        Set<String> live = new HashSet<>();
        tasks.forEach(task -> live.add(task.instanceKey()));
        ProgressLog.retain(id, live);

        String primary = "";
        if (selection.mode() == GuidanceMode.FOCUS) {
            primary = selection.focusesQuest()
                    ? data.trackedQuest().map(QuestManager::logInstanceKey).orElse("")
                    : live.contains(selection.projectKey()) ? selection.projectKey() : "";
            // The followed quest or project is gone (finished, dropped): back to automatic.
            if (primary.isEmpty()) {
                data.setSelection(GuidanceSelection.AUTO);
                selection = GuidanceSelection.AUTO;
            }
        }
        Optional<Component> reason = Optional.empty();
        Pick previous = PICKS.get(id);
        if (selection.mode() == GuidanceMode.AUTO) {
            AutoFocus.Choice choice = AutoFocus.choose(candidates, previous == null ? null : previous.key(),
                    previous == null ? now : previous.since(), now);
            if (choice.index() >= 0) {
                AutoFocus.Candidate chosen = candidates.get(choice.index());
                primary = chosen.key();
                reason = Optional.of(Component.m_237115_(chosen.tier().reasonKey()));
            }
        }
        if (primary.isEmpty()) {
            PICKS.remove(id);
        } else if (previous == null || !previous.key().equals(primary)) {
            PICKS.put(id, new Pick(primary, now));
        }
        send(player, new GuidanceSyncS2CPacket(selection.mode(), primary, reason, tasks));
    }

    /** The full guide for one held quest or project of the player, if it still has it. */
    static Optional<GuideDetail> detail(ServerPlayer player, String instanceKey) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) {
            return Optional.empty();
        }
        UUID id = player.m_20148_();
        GuidanceSelection selection = data.selection();
        for (ActiveQuest active : data.active()) {
            if (QuestManager.logInstanceKey(active).equals(instanceKey)) {
                GuidancePlanner.Plan plan = GuidancePlanner.plan(player, player.m_284548_(), data, active,
                        pinned(selection, active), true, GuidancePlanner.playerName(player));
                return Optional.of(new GuideDetail(plan.task(), plan.objectives(),
                        ProgressLog.recent(id, instanceKey, ObjectiveGuide.MAX_LINES), plan.notes()));
            }
        }
        return ProjectGuides.plans(player, selection.projectKey(), selection.objectiveKey(), instanceKey).stream()
                .filter(plan -> plan.task().instanceKey().equals(instanceKey))
                .findFirst()
                .map(plan -> new GuideDetail(plan.task(), plan.objectives(),
                        ProgressLog.recent(id, instanceKey, ObjectiveGuide.MAX_LINES), plan.notes()));
    }

    /** How strongly a task calls for attention, for {@link AutoFocus}. */
    static AutoFocus.Tier tier(ServerPlayer player, TaskGuide task, boolean villagerHere, long now) {
        switch (task.execution()) {
            case ACTIONABLE:
                break;
            case WAITING:
            case COMPLETE:
                return AutoFocus.Tier.WAITING;
            default:
                return AutoFocus.Tier.STUCK;
        }
        if (task.verb() == GuideVerb.DEFEND || task.verb() == GuideVerb.PROTECT) {
            return AutoFocus.Tier.URGENT;
        }
        if (ProgressLog.lastAdvance(player.m_20148_(), task.instanceKey()) >= now - ADVANCED_TICKS) {
            return AutoFocus.Tier.JUST_ADVANCED;
        }
        if (task.ready() && villagerHere) {
            return AutoFocus.Tier.READY_HERE;
        }
        if (task.drawable()) {
            GuidanceTarget target = task.target().get();
            return target.dimension().equals(player.m_9236_().m_46472_())
                    && target.pos().m_123331_(player.m_20183_()) <= NEARBY_SQ
                    ? AutoFocus.Tier.NEARBY : AutoFocus.Tier.ACTIONABLE_PLACE;
        }
        return AutoFocus.Tier.ACTIONABLE;
    }

    private static String pinned(GuidanceSelection selection, ActiveQuest active) {
        return selection.matches(active) ? selection.objectiveKey() : "";
    }

    private static void sendDetail(ServerPlayer player, String instanceKey) {
        send(player, new GuideDetailS2CPacket(instanceKey, detail(player, instanceKey)));
    }

    private static void send(ServerPlayer player, Object packet) {
        QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.tickCount % REFRESH_TICKS != 0) {
            return;
        }
        refresh(player);
        Hold hold = HOLDS.get(player.m_20148_());
        if (hold == null) {
            return;
        }
        if (player.m_9236_().m_46467_() > hold.until()) {
            HOLDS.remove(player.m_20148_());
        } else {
            sendDetail(player, hold.key());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        HOLDS.remove(id);
        PICKS.remove(id);
        ProgressLog.forget(id);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        HOLDS.clear();
        PICKS.clear();
        ProgressLog.clearSessionState();
    }
}
