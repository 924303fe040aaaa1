package dev.selradex.mcaquests.quest.situation;

import dev.selradex.mcaquests.api.event.QuestAcceptedEvent;
import dev.selradex.mcaquests.api.event.SituationResolvedEvent;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.TownsteadFeatureGates;
import dev.selradex.mcaquests.quest.situation.state.TownsteadSignalKeys;
import dev.selradex.mcaquests.quest.situation.trigger.TownsteadNeedTrigger;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs the village situations: signals that match a situation's trigger open it in their village,
 * whose villagers then offer its quest ({@link #offersAt}); the players who accept it are followed
 * until one completes it (SUCCESS), or it lapses with nobody holding it (EXPIRED). Either way
 * {@link SituationResolvedEvent} is posted and the situation rests its cooldown in that village.
 * Open situations live for the server session.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class SituationEngine {

    /** Ticks between Townstead need readings. */
    static final int SCAN_TICKS = 200;
    /** Ticks between checks of who finished or dropped an open situation's quest. */
    static final int SETTLE_TICKS = 20;

    /** A player holding an open situation's quest: the copy, and when it was accepted. */
    private record Taker(UUID instance, long acceptedAt) {
    }

    /** A situation open in one village, with its takers by player. */
    private record Open(ResourceLocation situation, VillagePlace place, long openedAt, Map<UUID, Taker> takers) {
    }

    /** Open situations, by {@link #key}. */
    private static final Map<String, Open> OPEN = new ConcurrentHashMap<>();
    /** By {@link #key}: the game time before which the situation may not open there again. */
    private static final Map<String, Long> RESTING = new ConcurrentHashMap<>();

    private SituationEngine() {
    }

    private static String key(ResourceLocation situation, VillagePlace place) {
        return situation + "@" + TownsteadSignalKeys.village(place.level(), place.villageId());
    }

    /** Offers {@code signal} to every enabled, unblocked situation; each it matches opens in its village. */
    public static void signal(TriggerSignal signal) {
        ServerLevel level = signal.place().level();
        if (level == null) {
            return;
        }
        long now = level.m_46467_();
        for (SituationDefinition def : SituationRegistry.all()) {
            String key = key(def.id(), signal.place());
            if (def.enabled() && def.trigger().signalType() == signal.type() && !OPEN.containsKey(key)
                    && RESTING.getOrDefault(key, Long.MIN_VALUE) <= now && def.trigger().matches(signal)
                    && TownsteadFeatureGates.forSituation(def).isEmpty()) {
                OPEN.put(key, new Open(def.id(), signal.place(), now, new ConcurrentHashMap<>()));
            }
        }
    }

    /** The situation quests {@code villager} offers: those open in its home village. */
    public static List<QuestDefinition> offersAt(Entity villager) {
        OptionalInt home = McaCompat.getHomeVillageId(villager);
        if (home.isEmpty()) {
            return List.of();
        }
        return OPEN.values().stream()
                .filter(open -> open.place().level() == villager.m_9236_() && open.place().villageId() == home.getAsInt())
                .map(open -> SituationRegistry.quest(SituationIds.syntheticId(open.situation())))
                .flatMap(Optional::stream).toList();
    }

    /** The situation quest {@code questId} when {@code villager} offers it now. */
    public static Optional<QuestDefinition> offerAt(Entity villager, ResourceLocation questId) {
        return offersAt(villager).stream().filter(def -> def.id().equals(questId)).findFirst();
    }

    /** A player took a situation quest: follow the copy under the situation open at the giver's village. */
    @SubscribeEvent
    public static void onAccepted(QuestAcceptedEvent event) {
        Entity villager = event.getVillager();
        ResourceLocation questId = event.getDefinition().id();
        Optional<ResourceLocation> situation = SituationIds.situationOf(questId);
        OptionalInt home = villager == null ? OptionalInt.empty() : McaCompat.getHomeVillageId(villager);
        if (situation.isEmpty() || home.isEmpty() || !(villager.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Open open = OPEN.get(key(situation.get(), new VillagePlace(level, home.getAsInt())));
        ServerPlayer player = event.getPlayer();
        if (open != null) {
            QuestCapabilities.get(player).flatMap(data -> data.active().stream()
                            .filter(a -> a.questId().equals(questId) && a.villagerUuid().equals(villager.m_20148_()))
                            .findFirst())
                    .ifPresent(active -> open.takers().put(player.m_20148_(),
                            new Taker(active.instance(), level.m_46467_())));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        int tick = server.m_129921_();
        if (tick % SCAN_TICKS == 0 && TownsteadBridge.Holder.get().isAvailable() && !SituationRegistry.all().isEmpty()) {
            for (ServerLevel level : server.m_129785_()) {
                TownsteadNeedTrigger.signals(level).forEach(SituationEngine::signal);
            }
        }
        if (tick % SETTLE_TICKS == 0) {
            settle(server);
        }
    }

    /**
     * Resolves what finished: a taker whose copy left the journal completed it (SUCCESS) when a
     * completion of the quest was recorded since the accept, else dropped it; with no takers left
     * the situation expires {@code expires_ticks} after it opened, or at once when it was unloaded.
     */
    public static void settle(MinecraftServer server) {
        for (Map.Entry<String, Open> entry : OPEN.entrySet()) {
            Open open = entry.getValue();
            ResourceLocation questId = SituationIds.syntheticId(open.situation());
            long now = open.place().level().m_46467_();
            ServerPlayer winner = null;
            for (Map.Entry<UUID, Taker> taker : open.takers().entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(taker.getKey());
                PlayerQuestData data = player == null ? null : QuestCapabilities.get(player).orElse(null);
                if (data == null || data.byInstance(taker.getValue().instance()).isPresent()) {
                    continue;
                }
                if (data.history().completion(questId)
                        .filter(done -> done.lastGameTime() >= taker.getValue().acceptedAt()).isPresent()) {
                    winner = player;
                    break;
                }
                open.takers().remove(taker.getKey());
            }
            Optional<SituationDefinition> def = SituationRegistry.get(open.situation());
            if (winner != null) {
                resolve(entry.getKey(), open, def, now, SituationResolvedEvent.Resolution.SUCCESS, winner);
            } else if (open.takers().isEmpty()
                    && (def.isEmpty() || now - open.openedAt() >= def.get().expiresTicks())) {
                resolve(entry.getKey(), open, def, now, SituationResolvedEvent.Resolution.EXPIRED, null);
            }
        }
    }

    private static void resolve(String key, Open open, Optional<SituationDefinition> def, long now,
                                SituationResolvedEvent.Resolution resolution, @Nullable ServerPlayer player) {
        OPEN.remove(key);
        RESTING.put(key, now + def.map(SituationDefinition::cooldownTicks).orElse(0));
        MinecraftForge.EVENT_BUS.post(new SituationResolvedEvent(open.situation(), resolution, player));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        OPEN.clear();
        RESTING.clear();
    }
}
