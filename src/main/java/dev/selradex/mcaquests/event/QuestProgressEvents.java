/*
 * Forge event handlers here turn play into objective credit. Each handler resolves a real server
 * player, builds a Pass for them and calls each once per objective type. It passes a lambda that
 * returns true only when it changed that objective's progress. The Pass snapshots the player's
 * active quests once, with their definitions and paused state, and collects the changed quest and
 * objective pairs in first-change order. finish then sends work feedback, sends one packet of
 * progress lines and settles the quests. PlacementBatch reuses the same Pass for block placements,
 * limited to the quest instances that were active when each block was placed.
 */
package dev.selradex.mcaquests.event;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.network.ProgressAckS2CPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.quest.delivery.DeliveryService;
import dev.selradex.mcaquests.quest.objective.AreaObjective;
import dev.selradex.mcaquests.quest.objective.BreakBlockObjective;
import dev.selradex.mcaquests.quest.objective.BreedAnimalsObjective;
import dev.selradex.mcaquests.quest.objective.BuildNearLocationObjective;
import dev.selradex.mcaquests.quest.objective.CraftItemObjective;
import dev.selradex.mcaquests.quest.objective.CureVillagerObjective;
import dev.selradex.mcaquests.quest.objective.DefendLocationObjective;
import dev.selradex.mcaquests.quest.objective.DefendVillagerObjective;
import dev.selradex.mcaquests.quest.objective.DeliverToVillagerObjective;
import dev.selradex.mcaquests.quest.objective.EnterStructureObjective;
import dev.selradex.mcaquests.quest.objective.EscortEntityObjective;
import dev.selradex.mcaquests.quest.objective.FindMissingRelativeObjective;
import dev.selradex.mcaquests.quest.objective.FishItemObjective;
import dev.selradex.mcaquests.quest.objective.HealEntityObjective;
import dev.selradex.mcaquests.quest.objective.InteractBlockObjective;
import dev.selradex.mcaquests.quest.objective.KillEntityObjective;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.ObtainItemObjective;
import dev.selradex.mcaquests.quest.objective.PlaceBlockObjective;
import dev.selradex.mcaquests.quest.objective.ProtectEntityObjective;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.ReachLocationObjective;
import dev.selradex.mcaquests.quest.objective.SleepOrRestObjective;
import dev.selradex.mcaquests.quest.objective.TalkToProfessionObjective;
import dev.selradex.mcaquests.quest.objective.TameAnimalObjective;
import dev.selradex.mcaquests.quest.objective.TradeWithVillagerObjective;
import dev.selradex.mcaquests.quest.objective.UseItemObjective;
import dev.selradex.mcaquests.quest.objective.VillagerObjective;
import dev.selradex.mcaquests.quest.objective.VisitBiomeObjective;
import dev.selradex.mcaquests.quest.objective.VisitDimensionObjective;
import dev.selradex.mcaquests.quest.objective.WorkOutcome;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.KnownPlaces;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The progress engine: credits the player's running quests from play. Each event runs one
 * {@link Pass} over the objectives it concerns; a pass then sends the changed objectives' lines
 * to the client, explains refused area work ({@link QuestWorkFeedback}) and lets
 * {@link QuestManager} settle the quests. Place, travel and escort objectives are checked on the
 * player's tick, polled objectives every {@code townsteadPollIntervalTicks}. Paused quests
 * ({@link QuestManager#suspensionReason}) earn nothing.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class QuestProgressEvents {

    /** Ticks between the checks made on the player's tick. */
    static final int CHECK_TICKS = 20;
    /** Players whose polled objectives are checked on their next tick. */
    private static final Set<UUID> WOKEN = ConcurrentHashMap.newKeySet();

    private QuestProgressEvents() {
    }

    /** Credits one objective; true when its progress changed. */
    @FunctionalInterface
    public interface Credit<T> {
        /**
         * Implementations must return true only when they actually changed progress. A true result
         * is what puts the objective's line into the packet and makes the pass settle the player's
         * quests.
         */
        boolean apply(T objective, ActiveQuest active, ObjectiveProgress progress);
    }

    /** A credit that also sees the objective's position and whether its quest is paused. */
    @FunctionalInterface
    interface Step<T> {
        /**
         * index is the objective's position in its quest definition, and it is also the index used
         * to read progress. paused is fixed for the whole pass, because it is computed once when
         * the quests are snapshotted.
         */
        boolean apply(T objective, ActiveQuest active, int index, ObjectiveProgress progress, boolean paused);
    }

    /** Credits every objective of {@code type} in the player's running (not paused) quests, then reports. */
    public static <T> void forActiveObjectives(ServerPlayer player, Class<T> type, Credit<T> credit) {
        Pass pass = new Pass(player, false);
        // The paused check comes first, so the credit is never called for a paused quest and
        // cannot change its progress.
        pass.each(type, null, (objective, active, index, progress, paused) ->
                !paused && credit.apply(objective, active, progress));
        pass.finish();
    }

    /** Polls the player's polled objectives on their next tick instead of waiting for the interval. */
    public static void wakeTownsteadPoll(ServerPlayer player) {
        // Consumed by onPlayerTick, which removes the UUID on the player's next tick, so one wake
        // forces exactly one extra poll.
        WOKEN.add(player.m_20148_());
    }

    /** One round of crediting for one player; {@link #finish()} reports what it changed. */
    static class Pass {
        /**
         * A snapshot of one active quest, taken once per pass: its definition, and whether
         * QuestManager reported a suspension reason at that moment.
         */
        private record Held(ActiveQuest active, QuestDefinition definition, boolean paused) {}

        /**
         * A record, so the set treats a second change to the same objective of the same quest as a
         * duplicate. Five credits to one objective in a pass still yield one progress line.
         */
        private record Changed(Held held, int index) {}

        final ServerPlayer player;
        private final QuestWorkFeedback feedback;
        /**
         * Insertion-ordered, so the lines sent follow the order in which objectives first changed.
         */
        private final Set<Changed> changed = new LinkedHashSet<>();
        /**
         * Null until the first each call fills it through held().
         */
        @Nullable
        private List<Held> held;

        Pass(ServerPlayer player, boolean kills) {
            this.player = player;
            this.feedback = new QuestWorkFeedback(kills);
        }

        /** Runs {@code step} on each objective of {@code type} of the quests held (only those in {@code only}, if given). */
        <T> void each(Class<T> type, @Nullable Set<UUID> only, Step<T> step) {
            for (Held quest : held()) {
                // A null only means every held quest is considered. PlacementBatch passes the
                // instances that were running when the block was placed, so a quest accepted later
                // is skipped.
                if (only != null && !only.contains(quest.active().instance())) {
                    continue;
                }
                List<QuestObjective> objectives = quest.definition().objectives();
                for (int i = 0; i < objectives.size(); i++) {
                    // The && short-circuits, so the step only runs for objectives of the requested
                    // type. The step receives the progress at the same index as the objective.
                    if (type.isInstance(objectives.get(i)) && step.apply(type.cast(objectives.get(i)), quest.active(), i,
                            quest.active().progress(i), quest.paused())) {
                        // A change is recorded only when the step returns true. A step that
                        // returns false, as the BreakBlock and villager-sighting steps always do,
                        // never produces a line.
                        changed.add(new Changed(quest, i));
                    }
                }
            }
        }

        private List<Held> held() {
            // Built lazily and only once, so several each calls in one pass share a single
            // snapshot and a single suspension check per quest.
            if (held == null) {
                held = new ArrayList<>();
                // With no quest capability, held stays an empty list, and every each call on this
                // pass does nothing.
                QuestCapabilities.get(player).ifPresent(data -> {
                    // The active list is copied before iterating, so the snapshot is unaffected if
                    // that list changes while the pass is being built.
                    for (ActiveQuest active : List.copyOf(data.active())) {
                        // An active quest whose definition cannot be found is left out of the
                        // snapshot, so it earns nothing in this pass.
                        QuestManager.definition(active).ifPresent(definition -> held.add(new Held(active, definition,
                                QuestManager.suspensionReason(player, definition, active).isPresent())));
                    }
                });
            }
            return held;
        }

        /** Offers an area objective's outcome to the refusal message; true when it was credited. */
        boolean area(AreaObjective objective, ActiveQuest active, int index, WorkOutcome outcome) {
            // Every outcome is offered, including refused and uncredited ones, so the feedback can
            // explain refusals. Only the credited flag decides whether progress counts as changed.
            feedback.offer(player, active, index, objective, outcome);
            return outcome.credited();
        }

        void finish() {
            // Feedback is sent before the early return, so a refusal is still explained when
            // nothing changed. It is told whether anything was credited.
            feedback.send(player, !changed.isEmpty());
            if (changed.isEmpty()) {
                return;
            }
            List<Component> lines = new ArrayList<>();
            // One line per changed objective. All lines go out in a single packet per pass.
            for (Changed c : changed) {
                lines.add(line(c.held().active(), c.held().definition(), c.index()));
            }
            QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ProgressAckS2CPacket(lines));
            // Settling runs after the packet is sent and only when something changed, so quests
            // are only completed on a pass that credited progress.
            QuestManager.settleProgress(player);
        }

        /** "Title: objective current/required", or the done line. */
        private Component line(ActiveQuest active, QuestDefinition definition, int index) {
            QuestObjective objective = definition.objectives().get(index);
            ObjectiveProgress progress = active.progress(index);
            Component title = definition.title(active.textResolver(player));
            Component what = objective.describe(player, active, progress, player.m_284548_());
            // A satisfied objective gets the done key with its title and description. Any other
            // objective also gets current and required, for example "Title: Collect logs 3/10".
            return objective.isSatisfied(player, progress)
                    ? Component.m_237110_("mcaquests.progress.done", title, what)
                    : Component.m_237110_("mcaquests.progress", title, what,
                    objective.current(player, progress), objective.required());
        }
    }

    /** Fed by {@link PlacementEvidence} with the placements still standing at the end of a tick. */
    public static final class PlacementBatch extends Pass {
        public PlacementBatch(ServerPlayer player) {
            super(player, false);
        }

        /** Credits one placement to the quests that were running when it was made. */
        public void add(ServerLevel level, PlacementEvidence.Placed placed, Set<UUID> activeInstances) {
            ResourceLocation dimension = level.m_46472_().m_135782_();
            BlockState state = placed.state();
            BlockPos pos = placed.pos();
            // Recorded even on a paused quest, and never reported as a change. onBreak later takes
            // the position back through takePlaced, so breaking a block placed while the quest ran
            // earns nothing.
            each(BreakBlockObjective.class, activeInstances, (o, active, i, progress, paused) -> {
                if (o.matches(state)) {
                    BreakBlockObjective.rememberPlaced(progress, dimension, pos);
                }
                return false;
            });
            // isSatisfied is checked before markVisited, so a met objective records no positions.
            // The count is only added when markVisited returns true for this dimension and
            // position.
            each(PlaceBlockObjective.class, activeInstances, (o, active, i, progress, paused) -> !paused
                    && o.matches(state) && !o.isSatisfied(player, progress)
                    && progress.markVisited(dimension, pos) && count(o, player, progress, 1));
            // area runs whether or not the quest is paused. On a paused quest only the preview is
            // turned into a refusal, so the player hears why the placement did not count.
            each(BuildNearLocationObjective.class, activeInstances, (o, active, i, progress, paused) ->
                    area(o, active, i, paused ? pausedOutcome(o.preview(player, active, progress, state, pos, dimension))
                            : o.place(player, active, progress, state, pos, dimension)));
        }

        /**
         * Placements are only reported here, after all add calls for the batch.
         */
        public void commit() {
            finish();
        }
    }

    /** Adds to a counted objective that is not yet met; true when it was added. */
    private static boolean count(QuestObjective objective, ServerPlayer player, ObjectiveProgress progress, int amount) {
        // Zero or negative amounts change nothing, for example a catch with no matching drops sums
        // to 0. The met check happens before adding, and the whole amount is added without
        // trimming. With 10 required and 8 held, crafting 4 gives 12.
        if (amount <= 0 || objective.isSatisfied(player, progress)) {
            return false;
        }
        progress.add(amount);
        return true;
    }

    /** Relevant work on a paused quest is refused as such; irrelevant work stays silent. */
    private static WorkOutcome pausedOutcome(WorkOutcome preview) {
        // An irrelevant preview is passed through, so it stays silent. Any other kind becomes a
        // DEFINITION_CHANGED refusal, which is the refusal shown for work on a paused quest.
        return preview.kind() == WorkOutcome.Kind.IRRELEVANT ? preview
                : WorkOutcome.refused(WorkOutcome.Reason.DEFINITION_CHANGED);
    }

    @Nullable
    private static ServerPlayer real(@Nullable Object entity) {
        // Only server players count for credit. Fake players (machines acting as players) and any
        // non-player source, including null, give null.
        return entity instanceof ServerPlayer player && !(player instanceof FakePlayer) ? player : null;
    }

    // ---- combat ----------------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // LOWEST priority runs after other handlers. receiveCanceled is not set, so a death
        // canceled earlier never arrives here.
        LivingEntity dead = event.getEntity();
        MinecraftServer server = dead.m_20194_();
        // A villager's death is offered to every online player's villager objectives, killer or
        // not. The paused flag is ignored, so deaths are recorded on paused quests too.
        if (dead instanceof Villager && server != null) {
            // A bound villager's death matters to whoever holds its quest, whoever killed it.
            for (ServerPlayer holder : List.copyOf(server.m_6846_().m_11314_())) {
                Pass pass = new Pass(holder, false);
                pass.each(VillagerObjective.class, null, (o, active, i, progress, paused) ->
                        VillagerObjective.recordDeath(o, active, progress, dead));
                pass.finish();
            }
        }
        // Only the damage source's entity is considered the killer. Deaths without a real player
        // source stop here, after the villager step above.
        ServerPlayer player = real(event.getSource().getEntity());
        if (player == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // true is passed to QuestWorkFeedback, as it is for no other pass in this document.
        Pass pass = new Pass(player, true);
        pass.each(KillEntityObjective.class, null, (o, active, i, progress, paused) ->
                !paused && o.matches(dead) && count(o, player, progress, 1));
        pass.each(DefendVillagerObjective.class, null, (o, active, i, progress, paused) ->
                !paused && o.creditKill(player, active, progress, level, dead));
        pass.each(DefendLocationObjective.class, null, (o, active, i, progress, paused) ->
                pass.area(o, active, i, paused ? pausedOutcome(o.preview(player, active, progress, dead))
                        : o.creditKill(player, active, progress, dead)));
        pass.finish();
    }

    // ---- blocks ----------------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        ServerPlayer player = real(event.getPlayer());
        if (player == null || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The same dimension id and position are used here as in PlacementBatch.add, so takePlaced
        // can find what rememberPlaced stored.
        ResourceLocation dimension = level.m_46472_().m_135782_();
        // A block the player placed for the quest earns nothing when broken again.
        forActiveObjectives(player, BreakBlockObjective.class, (o, active, progress) -> o.matches(event.getState())
                && !BreakBlockObjective.takePlaced(progress, dimension, event.getPos()) && count(o, player, progress, 1));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onInteractBlock(PlayerInteractEvent.RightClickBlock event) {
        ServerPlayer player = real(event.getEntity());
        // Forge fires this event once per hand, so only the main-hand call counts and one click
        // credits once.
        if (player != null && event.getHand() == InteractionHand.MAIN_HAND) {
            // The state is read from the level at the clicked position, because this event carries
            // none.
            BlockState state = player.m_284548_().m_8055_(event.getPos());
            forActiveObjectives(player, InteractBlockObjective.class, (o, active, progress) ->
                    o.matches(state) && count(o, player, progress, 1));
        }
    }

    // ---- items -----------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        made(event.getEntity(), event.getCrafting());
    }

    /** Smelting makes an item as crafting does; the craft guide names furnace recipes too. */
    @SubscribeEvent
    public static void onSmelt(PlayerEvent.ItemSmeltedEvent event) {
        made(event.getEntity(), event.getSmelting());
    }

    private static void made(Player maker, ItemStack stack) {
        // Crafting and smelting share this path and credit the same objective type.
        ServerPlayer player = real(maker);
        if (player != null) {
            forActiveObjectives(player, CraftItemObjective.class, (o, active, progress) ->
                    o.matches(stack) && count(o, player, progress, stack.m_41613_()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFish(ItemFishedEvent event) {
        ServerPlayer player = real(event.getEntity());
        if (player != null) {
            // Sums the matching drops' m_41613_ values. Drops that do not match add nothing, and a
            // total of 0 is refused by count.
            forActiveObjectives(player, FishItemObjective.class, (o, active, progress) -> count(o, player, progress,
                    event.getDrops().stream().filter(o::matches).mapToInt(ItemStack::m_41613_).sum()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        ServerPlayer player = real(event.getEntity());
        if (player != null) {
            ItemStack stack = event.getItemStack();
            // Passes false here and true from onUseItemFinished, so matches can tell a click from
            // a completed use.
            forActiveObjectives(player, UseItemObjective.class, (o, active, progress) ->
                    o.matches(stack, false) && count(o, player, progress, 1));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onUseItemFinished(LivingEntityUseItemEvent.Finish event) {
        ServerPlayer player = real(event.getEntity());
        if (player != null) {
            forActiveObjectives(player, UseItemObjective.class, (o, active, progress) ->
                    o.matches(event.getItem(), true) && count(o, player, progress, 1));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onWakeUp(PlayerWakeUpEvent event) {
        ServerPlayer player = real(event.getEntity());
        if (player != null) {
            // The objective's wake method alone decides whether the wake-up counts.
            forActiveObjectives(player, SleepOrRestObjective.class, (o, active, progress) -> o.wake(player, progress));
        }
    }

    // ---- animals ---------------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreed(BabyEntitySpawnEvent event) {
        ServerPlayer player = real(event.getCausedByPlayer());
        if (player != null) {
            forActiveObjectives(player, BreedAnimalsObjective.class, (o, active, progress) ->
                    o.matches(player, active, event.getParentA()) && count(o, player, progress, 1));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTame(AnimalTameEvent event) {
        ServerPlayer player = real(event.getTamer());
        if (player != null) {
            forActiveObjectives(player, TameAnimalObjective.class, (o, active, progress) ->
                    o.matches(player, active, event.getAnimal()) && count(o, player, progress, 1));
        }
    }

    // ---- villagers -------------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTrade(TradeWithVillagerEvent event) {
        ServerPlayer player = real(event.getEntity());
        if (player != null) {
            forActiveObjectives(player, TradeWithVillagerObjective.class, (o, active, progress) ->
                    o.matches(player, active, progress, event.getAbstractVillager()) && count(o, player, progress, 1));
        }
    }

    /**
     * Using a creature: heals it for a heal objective; with an MCA villager, talks to it and hands
     * it what villager deliveries owe it. Counted even when the quest menu took the click.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        ServerPlayer player = real(event.getEntity());
        // Off-hand calls and targets that are not living entities are ignored.
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        Pass pass = new Pass(player, false);
        // Healing does not need an MCA villager.
        pass.each(HealEntityObjective.class, null, (o, active, i, progress, paused) ->
                !paused && o.heal(player, active, progress, level, target));
        // Talk and delivery objectives only apply to MCA villagers. The profession may be null
        // when none is found, and the null is passed to matches.
        if (McaCompat.isMcaVillager(target)) {
            ResourceLocation profession = McaCompat.getProfessionId(target).orElse(null);
            // markTalkedTo comes after the met and place checks, so a villager is only remembered
            // when it would count. It counts only when markTalkedTo returns true.
            pass.each(TalkToProfessionObjective.class, null, (o, active, i, progress, paused) -> !paused
                    && o.matches(profession) && !o.isSatisfied(player, progress)
                    && o.acceptsPlace(player, active, level, target)
                    && progress.markTalkedTo(target.m_20148_()) && count(o, player, progress, 1));
            // When no obligation can be built for this objective and index, nothing is handed in
            // and no change is reported.
            pass.each(DeliverToVillagerObjective.class, null, (o, active, i, progress, paused) -> !paused
                    && DeliveryService.Obligation.of(o, i)
                    .map(obligation -> DeliveryService.handIn(player, active, obligation, target, false))
                    .orElse(false));
        }
        pass.finish();
    }

    // ---- the player's tick -----------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        ServerPlayer player = real(event.player);
        // Forge fires the player tick at START and at END, so acting on END alone keeps the work
        // to once per tick.
        if (event.phase != TickEvent.Phase.END || player == null) {
            return;
        }
        // Clamped to at least 1, so a configured 0 or a negative value cannot make the modulo
        // divide by zero.
        int interval = Math.max(1, McaQuestsConfig.COMMON.townsteadPollIntervalTicks.get());
        // A non-short-circuit |, so the wake flag is always removed, even when the interval would
        // have polled anyway. With an interval of 100, tick 300 polls, and a wake also polls on
        // tick 301.
        boolean poll = WOKEN.remove(player.m_20148_()) | player.tickCount % interval == 0;
        boolean check = player.tickCount % CHECK_TICKS == 0;
        // Most ticks end here, before any pass or quest snapshot is built.
        if (!poll && !check) {
            return;
        }
        Pass pass = new Pass(player, false);
        if (check) {
            ServerLevel level = player.m_284548_();
            pass.each(ReachLocationObjective.class, null, (o, active, i, progress, paused) ->
                    !paused && o.tick(player, active, progress));
            pass.each(EscortEntityObjective.class, null, (o, active, i, progress, paused) ->
                    !paused && o.tick(player, active, progress, level));
            pass.each(FindMissingRelativeObjective.class, null, (o, active, i, progress, paused) ->
                    !paused && o.tick(player, active, progress, level));
            pass.each(ProtectEntityObjective.class, null, (o, active, i, progress, paused) ->
                    !paused && o.tick(player, active, progress, level, CHECK_TICKS));
            pass.each(CureVillagerObjective.class, null, (o, active, i, progress, paused) ->
                    !paused && o.observe(player, active, progress, level));
            pass.each(EnterStructureObjective.class, null, (o, active, i, progress, paused) ->
                    !paused && o.tick(player, progress));
            pass.each(VisitBiomeObjective.class, null, (o, active, i, progress, paused) ->
                    !paused && o.tick(player, progress));
            pass.each(VisitDimensionObjective.class, null, (o, active, i, progress, paused) ->
                    !paused && o.tick(player, progress));
            // What is carried is not kept; the count only remembers the last reading, to notice a change.
            pass.each(ObtainItemObjective.class, null, (o, active, i, progress, paused) -> {
                // Reports a change only when the carried amount differs from the last reading.
                // Dropping items lowers the count as well as raising it.
                int carried = o.current(player, progress);
                if (paused || carried == progress.count()) {
                    return false;
                }
                progress.setCount(carried);
                return true;
            });
            // Remember where each quest's villager was last seen, for guidance once it is out of reach.
            pass.each(VillagerObjective.class, null, (o, active, i, progress, paused) -> {
                // Updates the player's known places with the villager's name, dimension, position
                // and game time. It always returns false, so sightings never produce a progress
                // line.
                o.highlightTarget(player, active, progress, level).ifPresent(seen ->
                        QuestCapabilities.get(player).ifPresent(data -> data.knownPlaces().observe(seen.m_20148_(),
                                McaCompat.getVillagerDisplayName(seen).getString(), level.m_46472_().m_135782_(),
                                seen.m_20183_(), level.m_46467_(), KnownPlaces.Source.SEEN)));
                return false;
            });
        }
        if (poll) {
            // Polled objectives run on wakes and on the configured interval, independently of the
            // CHECK_TICKS checks above, and share the same pass and report.
            pass.each(PollingObjective.class, null, (o, active, i, progress, paused) ->
                    !paused && o.poll(player, active, progress));
        }
        pass.finish();
    }
}
