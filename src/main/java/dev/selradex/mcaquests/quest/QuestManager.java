package dev.selradex.mcaquests.quest;

import dev.selradex.mcaquests.api.event.QuestAcceptedEvent;
import dev.selradex.mcaquests.api.event.QuestDeclinedEvent;
import dev.selradex.mcaquests.api.event.QuestReadyEvent;
import dev.selradex.mcaquests.api.guide.HintQuestion;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.data.QuestRegistry;
import dev.selradex.mcaquests.data.UnavailableContent;
import dev.selradex.mcaquests.network.CardObjective;
import dev.selradex.mcaquests.network.JournalArchiveEntry;
import dev.selradex.mcaquests.network.QuestAreaS2CPacket;
import dev.selradex.mcaquests.network.QuestLogSyncS2CPacket;
import dev.selradex.mcaquests.network.QuestMenuActionC2SPacket;
import dev.selradex.mcaquests.network.QuestMenuS2CPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.quest.delivery.DeliveryService;
import dev.selradex.mcaquests.quest.external.ExternalContracts;
import dev.selradex.mcaquests.quest.guidance.QuestHints;
import dev.selradex.mcaquests.quest.guidance.TurnInCandidates;
import dev.selradex.mcaquests.quest.objective.AreaObjective;
import dev.selradex.mcaquests.quest.objective.BreedAnimalsObjective;
import dev.selradex.mcaquests.quest.objective.DeliverToVillagerObjective;
import dev.selradex.mcaquests.quest.objective.EscortEntityObjective;
import dev.selradex.mcaquests.quest.objective.ItemDeliveryObjective;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.ReachLocationObjective;
import dev.selradex.mcaquests.quest.objective.TameAnimalObjective;
import dev.selradex.mcaquests.quest.reward.QuestReward;
import dev.selradex.mcaquests.quest.situation.QuestDefinitions;
import dev.selradex.mcaquests.quest.situation.SituationEngine;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.quest.target.ObjectiveArea;
import dev.selradex.mcaquests.quest.template.PlaceholderResolver;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.CompletionReceiptDurability;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The server quest engine: a villager's quest menu (offer, held quest, hand-in), accepting and
 * declining, hand-in and completion, and the questions every other part asks of a held copy: is it
 * paused, is it complete, where may it be handed in.
 *
 * <p>A held copy is read through its definition as the copy resolves it; reading it also applies
 * the reviewed upgrades and the pause of a changed definition ({@link QuestDrift#pause}).
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class QuestManager {

    /** How close the player must stand to answer a villager's menu. */
    private static final double REACH = 8.0D;
    /** Ticks between the checks for quests that became ready. */
    private static final int SETTLE_TICKS = 20;

    /** Copies announced ready (by instance), so {@link QuestReadyEvent} is posted once per readiness. */
    private static final Set<UUID> READY = ConcurrentHashMap.newKeySet();
    /** Per player, the "villager|quest" offers declined this session. */
    private static final Map<UUID, Set<String>> DECLINED = new ConcurrentHashMap<>();

    private QuestManager() {
    }

    /** Items several hand-ins of one quest want together, more than the player carries. */
    public record ItemDeficit(Item item, int needed, int deliverable, int missing) {
    }

    // ---- reading a held copy ----------------------------------------------------------------

    /** The definition a held copy works to, or empty while its quest is not loaded. */
    public static Optional<QuestDefinition> definition(ActiveQuest active) {
        return QuestDefinitions.resolve(active.questId()).map(active::resolve);
    }

    /** The key a held copy goes by in the journal, guidance and the progress log. */
    public static String logInstanceKey(ActiveQuest active) {
        return active.instance().toString();
    }

    /**
     * Why the copy is paused, if it is: its definition changed, a Townstead system it needs is off,
     * or an item transfer of it was interrupted. A paused copy keeps its progress and earns none.
     */
    public static Optional<Component> suspensionReason(ServerPlayer player, QuestDefinition def, ActiveQuest active) {
        Optional<Component> drift = QuestDrift.pause(active, def);
        if (drift.isPresent()) {
            return drift;
        }
        Optional<Component> townstead = TownsteadFeatureGates.forQuest(def).map(TownsteadFeatureAvailability.Blocker::reason);
        if (townstead.isPresent()) {
            return townstead;
        }
        return active.transactionFault().map(fault -> Component.m_264642_("mcaquests.paused.transaction",
                "A hand-in of this quest was interrupted (%s); it waits for an operator.", fault));
    }

    /** Present (with the reason) when the copy may not be worked on now. */
    public static Optional<Component> executionGate(ServerPlayer player, QuestDefinition def, ActiveQuest active) {
        return suspensionReason(player, def, active);
    }

    /** For a quest whose definition is not loaded: the mod it needs, when that is why. */
    public static Optional<Component> compatSuspensionSubject(ResourceLocation questId) {
        String[] parts = questId.m_135815_().split("/");
        return parts.length > 2 && parts[0].equals("compat")
                ? Optional.of(Component.m_237113_(parts[1])) : Optional.empty();
    }

    /**
     * Whether the copy can be finished: every objective is met or, when it is handed in at a
     * villager, an item hand-in still owed is carried in full, with enough for all hand-ins of the
     * same item together.
     */
    public static boolean isComplete(ServerPlayer player, QuestDefinition def, ActiveQuest active) {
        boolean handIn = def.turnIn().mode() != TurnInMode.SELF_COMPLETE;
        for (int i = 0; i < def.objectives().size(); i++) {
            QuestObjective objective = def.objectives().get(i);
            ObjectiveProgress progress = active.progress(i);
            if (objective.isSatisfied(player, progress)) {
                continue;
            }
            Optional<DeliveryService.Obligation> owed = DeliveryService.Obligation.of(objective, i);
            if (!handIn || !(objective instanceof ItemDeliveryObjective) || owed.isEmpty()
                    || owed.get().carried(player) < owed.get().owed(progress)) {
                return false;
            }
        }
        return aggregateDeficits(player, def, active).isEmpty();
    }

    /** The items the copy's item hand-ins still want together beyond what the player carries. */
    public static List<ItemDeficit> aggregateDeficits(ServerPlayer player, QuestDefinition def, ActiveQuest active) {
        Map<Item, Integer> needed = new LinkedHashMap<>();
        Map<Item, Integer> carried = new LinkedHashMap<>();
        for (DeliveryService.Obligation obligation : DeliveryService.obligations(def)) {
            if (obligation.proofOnly() || !(obligation.objective() instanceof ItemDeliveryObjective delivery)) {
                continue;
            }
            int owed = obligation.owed(active.progress(obligation.index()));
            if (owed > 0) {
                needed.merge(delivery.item(), owed, Integer::sum);
                carried.computeIfAbsent(delivery.item(), item -> obligation.carried(player));
            }
        }
        List<ItemDeficit> out = new ArrayList<>();
        needed.forEach((item, count) -> {
            int have = carried.get(item);
            if (count > have) {
                out.add(new ItemDeficit(item, count, have, count - have));
            }
        });
        return out;
    }

    /** Whether {@code villager} may take the finished copy back, as its definition's turn-in says. */
    public static boolean canTurnInAt(ActiveQuest active, QuestDefinition def, Entity villager) {
        if (!McaCompat.isMcaVillager(villager)) {
            return false;
        }
        boolean giver = villager.m_20148_().equals(active.villagerUuid());
        Optional<ResourceLocation> profession = McaCompat.getProfessionId(villager);
        return switch (def.turnIn().mode()) {
            case ORIGINAL_GIVER -> giver;
            case SAME_PROFESSION -> giver || active.villagerProfession() != null
                    && profession.filter(active.villagerProfession()::equals).isPresent();
            case ANY_VILLAGER -> true;
            case SPECIFIED_PROFESSION -> profession.filter(def.turnIn().professions()::contains).isPresent();
            case SELF_COMPLETE -> false;
        };
    }

    /** The destinations an objective binds when its quest is accepted. */
    public static List<LocationAnchor> acceptedAnchors(QuestObjective objective) {
        if (objective instanceof AreaObjective area) {
            return List.of(area.location());
        }
        if (objective instanceof ReachLocationObjective reach) {
            return List.of(reach.location());
        }
        if (objective instanceof EscortEntityObjective escort) {
            return List.of(escort.destination());
        }
        if (objective instanceof BreedAnimalsObjective breed) {
            return breed.near().stream().toList();
        }
        if (objective instanceof TameAnimalObjective tame) {
            return tame.near().stream().toList();
        }
        return List.of();
    }

    // ---- the villager's menu ----------------------------------------------------------------

    /** Sends the player {@code villager}'s quest menu; what it shows is {@link #menu}. */
    public static void openMenu(ServerPlayer player, Entity villager) {
        send(player, menu(player, villager));
    }

    /**
     * What {@code villager}'s menu shows the player: a held quest it can take back (READY), the
     * quest held from it (IN_PROGRESS, or BLOCKED while paused), else its offer, else NO_QUESTS.
     */
    public static QuestMenuS2CPacket menu(ServerPlayer player, Entity villager) {
        Component name = McaCompat.getVillagerDisplayName(villager);
        ServerLevel level = player.m_284548_();
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) {
            return new QuestMenuS2CPacket(villager.m_20148_(), name, QuestMenuStatus.NO_QUESTS, Optional.empty(),
                    Component.m_237119_(), Component.m_237119_(), List.of());
        }
        for (ActiveQuest active : data.active()) {
            QuestDefinition def = definition(active).orElse(null);
            if (def != null && canTurnInAt(active, def, villager) && suspensionReason(player, def, active).isEmpty()
                    && isComplete(player, def, active)) {
                return held(player, villager, name, QuestMenuStatus.READY, active, def, rewards(def));
            }
        }
        for (ActiveQuest active : data.active()) {
            if (!active.villagerUuid().equals(villager.m_20148_())) {
                continue;
            }
            QuestDefinition def = definition(active).orElse(null);
            if (def == null) {
                return new QuestMenuS2CPacket(villager.m_20148_(), name, QuestMenuStatus.BLOCKED,
                        Optional.of(active.questId()), Component.m_237113_(active.questId().toString()),
                        Component.m_237119_(), List.of(missing(active.questId())));
            }
            Optional<Component> paused = suspensionReason(player, def, active);
            if (paused.isPresent()) {
                return held(player, villager, name, QuestMenuStatus.BLOCKED, active, def, List.of(paused.get()));
            }
            List<Component> lines = new ArrayList<>();
            for (int i = 0; i < def.objectives().size(); i++) {
                QuestObjective objective = def.objectives().get(i);
                ObjectiveProgress progress = active.progress(i);
                lines.add(Component.m_264642_("mcaquests.menu.objective", "%s (%s/%s)",
                        objective.describe(player, active, progress, level),
                        objective.current(player, progress), objective.required()));
            }
            return held(player, villager, name, QuestMenuStatus.IN_PROGRESS, active, def, lines);
        }
        Optional<QuestDefinition> offer = offer(player, villager, data);
        if (offer.isEmpty()) {
            return new QuestMenuS2CPacket(villager.m_20148_(), name, QuestMenuStatus.NO_QUESTS, Optional.empty(),
                    Component.m_237119_(), Component.m_237119_(), List.of());
        }
        QuestDefinition def = offer.get();
        PlaceholderResolver text = PlaceholderResolver.of(Map.of(
                "player", () -> Component.m_237113_(McaCompat.getPlayerName(player)), "villager", () -> name));
        List<Component> lines = new ArrayList<>();
        def.objectives().forEach(objective -> lines.add(objective.describe()));
        lines.addAll(rewards(def));
        return new QuestMenuS2CPacket(villager.m_20148_(), name, QuestMenuStatus.OFFER, Optional.of(def.id()),
                def.title(text), def.description(text), lines);
    }

    /** Runs the player's answer in a villager's menu, then sends the menu as it is now. */
    public static void menuAction(ServerPlayer player, UUID villagerUuid, ResourceLocation questId,
                                  QuestMenuActionC2SPacket.Action action) {
        Entity found = player.m_284548_().m_8791_(villagerUuid);
        if (!(found instanceof LivingEntity villager) || !villager.m_6084_() || !McaCompat.isMcaVillager(villager)
                || villager.m_20280_(player) > REACH * REACH) {
            return;
        }
        switch (action) {
            case ACCEPT -> accept(player, villager, questId);
            case DECLINE -> decline(player, villager, questId);
            case TURN_IN -> turnIn(player, villager, questId);
        }
        openMenu(player, villager);
    }

    /**
     * Accepts {@code questId} from {@code villager} when the villager offers it: the copy is created,
     * its objectives bind their baselines and places, its objectives are fingerprinted, and
     * {@link QuestAcceptedEvent} is posted. False when it is not offered.
     */
    public static boolean accept(ServerPlayer player, Entity villager, ResourceLocation questId) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        QuestDefinition def = QuestRegistry.get(questId).or(() -> SituationEngine.offerAt(villager, questId)).orElse(null);
        if (data == null || def == null || !offerable(player, villager, data, def)) {
            return false;
        }
        Map<String, String> values = null;
        if (def.template().isPresent()) {
            values = def.template().get().choose(ThreadLocalRandom.current()).orElse(null);
            if (values == null) {
                return false;
            }
        }
        ServerLevel level = player.m_284548_();
        ActiveQuest active = ActiveQuest.create(def.id(), villager.m_20148_(), McaCompat.getVillagerDisplayName(villager),
                McaCompat.getProfessionId(villager).orElse(null), level.m_46472_().m_135782_(), level.m_46467_(),
                OptionalLong.of(level.m_46468_()), McaCompat.getHomeVillageId(villager), def.objectives().size(),
                values, null);
        QuestDefinition resolved = active.resolve(def);
        for (int i = 0; i < resolved.objectives().size(); i++) {
            resolved.objectives().get(i).freezeBaseline(player, active, active.progress(i), level);
        }
        QuestDrift.capture(active, resolved);
        data.add(active);
        MinecraftForge.EVENT_BUS.post(new QuestAcceptedEvent(player, villager, resolved));
        player.m_213846_(Component.m_264642_("mcaquests.quest.accepted", "Quest accepted: %s",
                resolved.title(active.textResolver(player))));
        settleProgress(player);
        return true;
    }

    /** Declines the offer: the villager offers something else this session. */
    public static void decline(ServerPlayer player, Entity villager, ResourceLocation questId) {
        QuestRegistry.get(questId).or(() -> SituationEngine.offerAt(villager, questId)).ifPresent(def -> {
            DECLINED.computeIfAbsent(player.m_20148_(), id -> ConcurrentHashMap.newKeySet())
                    .add(villager.m_20148_() + "|" + questId);
            MinecraftForge.EVENT_BUS.post(new QuestDeclinedEvent(player, villager, def));
        });
    }

    /**
     * Turns a finished held copy of {@code questId} in at {@code villager}: the items still owed
     * are handed in, the rewards paid, and the copy completed. False when no copy of it is finished
     * and may be handed in there.
     */
    public static boolean turnIn(ServerPlayer player, LivingEntity villager, ResourceLocation questId) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) {
            return false;
        }
        for (ActiveQuest active : List.copyOf(data.active())) {
            QuestDefinition def = active.questId().equals(questId) ? definition(active).orElse(null) : null;
            if (def == null || !canTurnInAt(active, def, villager) || suspensionReason(player, def, active).isPresent()
                    || !isComplete(player, def, active)) {
                continue;
            }
            DeliveryService.handIn(player, active, def, villager, true);
            if (isComplete(player, def, active)) {
                complete(player, data, active, def, villager);
                return true;
            }
            syncLog(player);
            return false;
        }
        return false;
    }

    /** Pays the rewards, records the completion and its receipts, and drops the copy. */
    private static void complete(ServerPlayer player, PlayerQuestData data, ActiveQuest active, QuestDefinition def,
                                 @Nullable Entity villager) {
        data.remove(active);
        READY.remove(active.instance());
        for (QuestReward reward : def.rewards()) {
            reward.grant(player, villager);
        }
        if (active.isExternal()) {
            ExternalContracts.completed(player, data, active);
        }
        long now = player.m_284548_().m_46467_();
        data.history().recordCompletion(active.questId(), now);
        player.m_213846_(Component.m_264642_("mcaquests.quest.completed", "Quest complete: %s",
                def.title(active.textResolver(player))));
        CompletionReceiptDurability.recordCompletion(player, data, active, now);
        syncLog(player);
    }

    // ---- settling and the journal -----------------------------------------------------------

    /**
     * Looks at every held copy after progress changed: a finished self-completing quest completes,
     * a finished one to hand in is announced ready once ({@link QuestReadyEvent}); then the journal
     * is sent.
     */
    public static void settleProgress(ServerPlayer player) {
        settle(player, true);
    }

    private static void settle(ServerPlayer player, boolean sync) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) {
            return;
        }
        boolean changed = false;
        for (ActiveQuest active : List.copyOf(data.active())) {
            QuestDefinition def = definition(active).orElse(null);
            if (def == null || suspensionReason(player, def, active).isPresent() || !isComplete(player, def, active)) {
                changed |= READY.remove(active.instance());
            } else if (def.turnIn().mode() == TurnInMode.SELF_COMPLETE) {
                complete(player, data, active, def, null);
            } else if (READY.add(active.instance())) {
                changed = true;
                MinecraftForge.EVENT_BUS.post(new QuestReadyEvent(player, def));
                player.m_213846_(Component.m_264642_("mcaquests.quest.ready", "%s is ready: hand it in to %s.",
                        def.title(active.textResolver(player)), TurnInCandidates.who(active, def)));
            }
        }
        if (sync || changed) {
            syncLog(player);
        }
    }

    /** Sends the player's journal: one card per held quest, and the archive of finished quests. */
    public static void syncLog(ServerPlayer player) {
        QuestCapabilities.get(player).ifPresent(data -> {
            List<QuestLogEntry> entries = new ArrayList<>();
            data.active().forEach(active -> entries.add(card(player, data, active)));
            List<JournalArchiveEntry> archive = new ArrayList<>();
            data.history().completionsView().forEach((id, done) -> archive.add(new JournalArchiveEntry(id,
                    QuestDefinitions.resolve(id).map(def -> def.title(PlaceholderResolver.of(Map.of())))
                            .orElse(Component.m_237113_(id.toString())), done.count())));
            send(player, new QuestLogSyncS2CPacket(entries, archive));
        });
    }

    private static QuestLogEntry card(ServerPlayer player, PlayerQuestData data, ActiveQuest active) {
        QuestDefinition def = definition(active).orElse(null);
        if (def == null) {
            return new QuestLogEntry(logInstanceKey(active), active.questId(), active.villagerUuid(),
                    Component.m_237113_(active.questId().toString()), Component.m_237119_(), active.villagerName(),
                    Component.m_237119_(), List.of(), true, Optional.of(missing(active.questId())), false, List.of(),
                    List.of(), OptionalLong.empty(), List.of(), data.isTracked(active));
        }
        ServerLevel level = player.m_284548_();
        List<CardObjective> lines = new ArrayList<>();
        for (int i = 0; i < def.objectives().size(); i++) {
            lines.add(line(player, active, def.objectives().get(i), i, level));
        }
        Optional<Component> paused = suspensionReason(player, def, active);
        boolean ready = paused.isEmpty() && def.turnIn().mode() != TurnInMode.SELF_COMPLETE
                && isComplete(player, def, active);
        List<Component> notes = ready ? List.of(Component.m_264642_("mcaquests.log.hand_in", "Hand it in to %s.",
                TurnInCandidates.who(active, def))) : List.of();
        PlaceholderResolver text = active.textResolver(player);
        return new QuestLogEntry(logInstanceKey(active), active.questId(), active.villagerUuid(), def.title(text),
                def.description(text), active.villagerName(), Component.m_237119_(), lines, paused.isPresent(), paused,
                ready, notes, List.of(), OptionalLong.empty(), rewards(def), data.isTracked(active));
    }

    private static CardObjective line(ServerPlayer player, ActiveQuest active, QuestObjective objective, int index,
                                      ServerLevel level) {
        ObjectiveProgress progress = active.progress(index);
        boolean done = objective.isSatisfied(player, progress);
        Optional<Component> blocked = done ? Optional.empty() : objective.unavailableReason(player, active, progress, level);
        CardObjective.State state = done ? CardObjective.State.DONE
                : blocked.isPresent() ? CardObjective.State.UNAVAILABLE : CardObjective.State.PENDING;
        ItemStack icon = objective instanceof ItemDeliveryObjective delivery ? new ItemStack(delivery.item())
                : objective instanceof DeliverToVillagerObjective delivery ? delivery.item().item()
                        .map(id -> new ItemStack(ForgeRegistries.ITEMS.getValue(id))).orElse(ItemStack.f_41583_)
                : ItemStack.f_41583_;
        CardObjective.Delivery handover = CardObjective.Delivery.NONE;
        int delivered = 0;
        int carried = 0;
        Optional<DeliveryService.Obligation> obligation = DeliveryService.Obligation.of(objective, index);
        if (obligation.isPresent()) {
            DeliveryService.Obligation owed = obligation.get();
            carried = owed.carried(player);
            delivered = owed.proofOnly() ? 0 : owed.count() - owed.owed(progress);
            boolean enough = carried >= owed.owed(progress);
            handover = owed.proofOnly()
                    ? done ? CardObjective.Delivery.SHOWN : enough ? CardObjective.Delivery.SHOW_HERE : CardObjective.Delivery.SHOW_BLOCKED
                    : done ? CardObjective.Delivery.SETTLED : enough ? CardObjective.Delivery.DELIVER_HERE : CardObjective.Delivery.DELIVER_BLOCKED;
        }
        return new CardObjective(state, objective.describe(player, active, progress, level),
                objective.current(player, progress), objective.required(), icon, handover, delivered, carried,
                blocked.orElse(Component.m_237119_()));
    }

    // ---- asked from the client --------------------------------------------------------------

    /** Sends the work zone of the held copy of {@code questId} from that villager, if it has one. */
    public static void sendQuestArea(ServerPlayer player, UUID villagerUuid, ResourceLocation questId) {
        ActiveQuest active = held(player, villagerUuid, questId).orElse(null);
        QuestDefinition def = active == null ? null : definition(active).orElse(null);
        if (def == null) {
            return;
        }
        for (QuestObjective objective : def.objectives()) {
            if (objective instanceof AreaObjective work) {
                Optional<ObjectiveArea> zone = work.area(player, active);
                if (zone.isPresent()) {
                    ObjectiveArea area = zone.get();
                    send(player, new QuestAreaS2CPacket(villagerUuid, questId, area.dimension(), area.center(),
                            area.radius(), area.metric() == ObjectiveArea.Metric.HORIZONTAL));
                    return;
                }
            }
        }
    }

    /** Answers a hint question about the held copy {@code instanceKey}, in the villager's voice. */
    public static void askHint(ServerPlayer player, UUID villagerUuid, String instanceKey, HintQuestion question) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        ActiveQuest active = data == null ? null : data.active().stream()
                .filter(held -> logInstanceKey(held).equals(instanceKey)).findFirst().orElse(null);
        if (active == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        Entity villager = level.m_8791_(villagerUuid);
        Component answer = QuestHints.answer(player, level, data, active, villager, question);
        player.m_213846_(villager == null ? answer : Component.m_264642_("mcaquests.hint.answer", "%s: %s",
                McaCompat.getVillagerDisplayName(villager), answer));
    }

    // ---- events -----------------------------------------------------------------------------

    /** Using an MCA villager opens its quest menu; the click is taken when the menu has something. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getHand() == InteractionHand.MAIN_HAND
                && McaCompat.isMcaVillager(event.getTarget())) {
            QuestMenuS2CPacket menu = menu(player, event.getTarget());
            send(player, menu);
            if (menu.status() != QuestMenuStatus.NO_QUESTS) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            settleProgress(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        DECLINED.remove(event.getEntity().m_20148_());
        QuestHints.forget(event.getEntity().m_20148_());
    }

    /** Every second, notices quests that became ready or unready without a progress event (items carried). */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                && player.tickCount % SETTLE_TICKS == 0) {
            settle(player, false);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        READY.clear();
        DECLINED.clear();
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static Optional<QuestDefinition> offer(ServerPlayer player, Entity villager, PlayerQuestData data) {
        // A village situation's offer comes before the regular ones.
        Optional<QuestDefinition> urgent = SituationEngine.offersAt(villager).stream()
                .filter(def -> offerable(player, villager, data, def)).findFirst();
        if (urgent.isPresent()) {
            return urgent;
        }
        List<QuestDefinition> open = QuestRegistry.all().stream()
                .filter(def -> offerable(player, villager, data, def)).toList();
        if (open.isEmpty()) {
            return Optional.empty();
        }
        // The same villager offers the same quest all day, until it is declined.
        long day = player.m_284548_().m_46468_() / 24000L;
        return Optional.of(open.get(Math.floorMod(Objects.hash(villager.m_20148_(), day), open.size())));
    }

    /**
     * Whether {@code villager} offers {@code def} to the player: not held nor declined, not finished
     * unless repeatable, one of the villager's professions, its content and Townstead systems
     * available, its conditions met and every objective workable here and not already met.
     */
    private static boolean offerable(ServerPlayer player, Entity villager, PlayerQuestData data, QuestDefinition def) {
        UUID giver = villager.m_20148_();
        if (ExternalContracts.isExternalDefinition(def.id())
                || data.active().stream().anyMatch(held -> held.questId().equals(def.id())
                        || held.villagerUuid().equals(giver))
                || !def.repeatable() && data.history().completion(def.id()).isPresent()
                || !def.professions().isEmpty()
                        && McaCompat.getProfessionId(villager).filter(def.professions()::contains).isEmpty()
                || DECLINED.getOrDefault(player.m_20148_(), Set.of()).contains(giver + "|" + def.id())
                || UnavailableContent.get(UnavailableContent.Kind.QUEST, def.id()).isPresent()
                || TownsteadFeatureGates.forQuest(def).isPresent()) {
            return false;
        }
        QuestContext context = new QuestContext(player, villager);
        return def.conditions().stream().allMatch(condition -> condition.test(context))
                && def.objectives().stream().noneMatch(objective -> objective.isTriviallySatisfied(context)
                        || objective.unofferableReason(context).isPresent());
    }

    private static QuestMenuS2CPacket held(ServerPlayer player, Entity villager, Component name, QuestMenuStatus status,
                                           ActiveQuest active, QuestDefinition def, List<Component> lines) {
        PlaceholderResolver text = active.textResolver(player);
        return new QuestMenuS2CPacket(villager.m_20148_(), name, status, Optional.of(active.questId()),
                def.title(text), def.description(text), lines);
    }

    private static Optional<ActiveQuest> held(ServerPlayer player, UUID villagerUuid, ResourceLocation questId) {
        return QuestCapabilities.get(player).flatMap(data -> data.active().stream()
                .filter(active -> active.questId().equals(questId) && active.villagerUuid().equals(villagerUuid))
                .findFirst());
    }

    private static List<Component> rewards(QuestDefinition def) {
        return def.rewards().stream().map(QuestReward::describe).toList();
    }

    private static Component missing(ResourceLocation questId) {
        return compatSuspensionSubject(questId)
                .map(mod -> Component.m_264642_("mcaquests.guide.paused.needs", "Paused: it needs %s.", mod))
                .orElseGet(() -> Component.m_264642_("mcaquests.guide.paused.definition_missing",
                        "Paused: this quest is not loaded; its progress is kept."));
    }

    private static void send(ServerPlayer player, Object packet) {
        QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
