/*
 * Static entry points receive a server and Townstead event data. Each first asks open whether the
 * integration is enabled in config and whether the bridge is available and offers the capability
 * the event needs. Some entry points also check a Townstead system switch or turn away player
 * entities. When the checks pass, a TownsteadEventFact is built, with null strings becoming empty
 * strings and a null Optional becoming empty. dispatch then offers the fact to every online player
 * whose active quests hold a TownsteadEventObjective, and afterwards to ProjectManager. refueled
 * instead wakes the Townstead poll for players whose needs objective concerns the given villager.
 */
package dev.selradex.mcaquests.event;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.compat.TownsteadHangoutVisitView;
import dev.selradex.mcaquests.compat.TownsteadResidentRecordView;
import dev.selradex.mcaquests.project.ProjectManager;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.TownsteadEventObjective;
import dev.selradex.mcaquests.quest.objective.TownsteadObjective;
import dev.selradex.mcaquests.quest.situation.QuestDefinitions;
import dev.selradex.mcaquests.quest.townstead.TownsteadEventFact;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Turns Townstead events into facts for quest objectives and build projects.
 * Each event is dropped early when Townstead or the needed capability is not
 * available.
 */
public final class TownsteadEventCredit {

    private TownsteadEventCredit() {}

    public static void workCompleted(MinecraftServer server, LivingEntity villager,
                                     UUID villagerId, String careerId, String workKey,
                                     Optional<ResourceLocation> object) {
        // A null villager or a player entity ends the call without building a fact.
        if (!open(TownsteadCapability.OBSERVE_WORK) || villager == null || villager instanceof Player
                || !TownsteadFeatureAvailability.systemEnabled("work")) return;
        var fact = new TownsteadEventFact.Work(villagerId, villager,
                villager.m_9236_().m_46472_().m_135782_(),
                McaCompat.getHomeVillageId(villager),
                careerId == null ? "" : careerId, workKey == null ? "" : workKey,
                object == null ? Optional.empty() : object);
        dispatch(server, fact);
    }

    public static void workCompleted(MinecraftServer server, LivingEntity villager,
                                     UUID villagerId, String careerId, String workKey,
                                     Optional<ResourceLocation> object, float magnitude) {
        workCompleted(server, villager, villagerId, careerId, workKey, object);
    }

    public static void hangoutEnded(MinecraftServer server, Optional<Entity> villager,
                                    UUID villagerId,
                                    TownsteadHangoutVisitView visit,
                                    boolean success) {
        if (!open(TownsteadCapability.READ_HANGOUTS) || visit == null
                || !TownsteadFeatureAvailability.systemEnabled("hangouts")) return;
        // A null Optional and an empty one both mean the villager is not loaded.
        Entity live = villager == null ? null : villager.orElse(null);
        // A loaded villager supplies its own home village. Otherwise the last known resident
        // record is used, which may yield no village.
        var fact = new TownsteadEventFact.Hangout(villagerId, live,
                visit.dimension(),
                live != null
                        ? McaCompat.getHomeVillageId(live)
                        : registeredVillage(server, villagerId, visit.dimension()),
                visit, success);
        dispatch(server, fact);
    }

    public static void conversationHeld(MinecraftServer server, LivingEntity speaker,
                                        UUID speakerId, LivingEntity listener, UUID listenerId,
                                        ResourceLocation topic, String outcome) {
        // Both participants must be present and neither may be a player.
        if (!open(TownsteadCapability.OBSERVE_CONVERSATIONS) || speaker == null || listener == null
                || speaker instanceof Player || listener instanceof Player) return;
        // The dimension comes from the speaker, while each side's home village is recorded
        // separately.
        var fact = new TownsteadEventFact.Conversation(speakerId, listenerId,
                speaker.m_9236_().m_46472_().m_135782_(),
                McaCompat.getHomeVillageId(speaker),
                McaCompat.getHomeVillageId(listener),
                topic, outcome == null ? "" : outcome);
        dispatch(server, fact);
    }

    /** Wakes the Townstead poll for every player with a needs objective on this villager. */
    public static void refueled(MinecraftServer server, UUID villagerUuid) {
        if (!open(TownsteadCapability.READ_NEEDS)) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (watches(player, villagerUuid)) {
                QuestProgressEvents.wakeTownsteadPoll(player);
            }
        }
    }

    private static boolean open(TownsteadCapability capability) {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        // The bridge is only asked about availability and capability when the config switch is on.
        return McaQuestsConfig.COMMON.townsteadEnabled.get()
                && bridge.isAvailable() && bridge.has(capability);
    }

    static void dispatch(MinecraftServer server, TownsteadEventFact fact) {
        // Deliver to every online player owning an event objective, then to build projects.
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
            // Players without any event objective are skipped before the per-objective walk.
            if (!hasEventObjective(player)) continue;
            QuestProgressEvents.forActiveObjectives(player, TownsteadEventObjective.class,
                    (objective, active, progress) ->
                            objective.onTownsteadEvent(player, active, progress, fact));
        }
        // Projects are credited even when no player held an event objective.
        ProjectManager.creditTownsteadEvent(server, fact);
    }

    /**
     * Quests whose definition does not resolve are skipped rather than counted.
     */
    private static boolean hasEventObjective(ServerPlayer player) {
        return QuestCapabilities.get(player).map(data -> {
            for (ActiveQuest active : data.active()) {
                Optional<List<QuestObjective>> objectives = QuestDefinitions.resolve(active.questId())
                        .map(d -> d.objectives());
                if (objectives.isPresent() && objectives.get().stream()
                        .anyMatch(o -> o instanceof TownsteadEventObjective)) {
                    return true;
                }
            }
            return false;
        }).orElse(false);
    }

    /**
     * Returns true when an active quest has a TownsteadObjective with required needs and either
     * that objective's progress targets the villager or the quest's own villager is that villager.
     * Quests whose definition does not resolve are skipped.
     */
    private static boolean watches(ServerPlayer player, UUID villagerUuid) {
        return QuestCapabilities.get(player).map(data -> {
            for (ActiveQuest active : data.active()) {
                QuestDefinition def = QuestDefinitions.resolve(active.questId())
                        .orElse(null);
                if (def == null) continue;
                List<QuestObjective> objectives = def.objectives();
                for (int i = 0; i < objectives.size(); i++) {
                    if (!(objectives.get(i) instanceof TownsteadObjective obj)) continue;
                    if (obj.requiredNeeds().isEmpty()) continue;
                    // Progress is indexed by the objective's position in the definition's list.
                    ObjectiveProgress progress = active.progress(i);
                    if (villagerUuid.equals(progress.targetUuid())
                            || villagerUuid.equals(active.villagerUuid())) return true;
                }
            }
            return false;
        }).orElse(false);
    }

    /**
     * Yields a village only for a resident that is alive and whose village lies in the given
     * dimension; a dead resident or one living in another dimension gives empty.
     */
    private static OptionalInt registeredVillage(MinecraftServer server, UUID villager, ResourceLocation dimension) {
        Optional<TownsteadResidentRecordView> record = TownsteadBridge.Holder.get().lastKnownResident(server, villager);
        if (!record.isEmpty() && record.get().alive() && dimension.equals(record.get().villageDimension())) {
            return OptionalInt.of(record.get().villageId());
        }
        return OptionalInt.empty();
    }

    @Nullable
    static UUID uuidOf(@Nullable Entity entity) {
        return entity == null ? null : entity.m_20148_();
    }
}
