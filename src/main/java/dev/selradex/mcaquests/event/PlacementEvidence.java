/*
 * Collects block placements made by real server players, reduces each action to one entry per
 * logical block, and queues it together with the quest instances that were active at placement
 * time. At the end of each server tick, commitPending drains the queue and re-reads every
 * position, player by player. Only entries that still count as placed go to a
 * QuestProgressEvents.PlacementBatch, and those in the player's current level also go to
 * ProjectManager. PENDING is a plain LinkedHashMap shared by every handler here; logout and
 * clearSessionState drop queued entries.
 */
package dev.selradex.mcaquests.event;

import dev.selradex.mcaquests.project.ProjectManager;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side placement batching. Player block placements are queued during
 * the tick and committed at tick end, crediting only blocks that are still in
 * place then. Beds and other two-part blocks count once, at their canonical
 * half.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class PlacementEvidence {

    /**
     * state is what the placement reported at pos; replaced is what stood there before, which
     * stillPlaced needs to reject blocks that were already present.
     */
    public record Placed(BlockPos pos, BlockState state, BlockState replaced) {}

    /**
     * player is the UUID used to look the player up at commit time, and actor is the fallback
     * object if that lookup fails. instances holds the quest instance ids active at placement.
     */
    record Evidence(UUID player, ServerPlayer actor, ResourceKey<Level> dimension,
                    List<Placed> placed, Set<UUID> instances) {}

    /** Evidence queued per player until the tick-end commit. */
    private static final Map<UUID, List<Evidence>> PENDING = new LinkedHashMap<>();
    /**
     * Once 256 actions are queued for one player within a tick, further actions from that player
     * are dropped until the next commit.
     */
    static final int MAX_PENDING_PER_PLAYER = 256;
    /**
     * Snapshots beyond this count in one multi-place event are ignored.
     */
    static final int MAX_OBJECTS_PER_ACTION = 4_096;

    private PlacementEvidence() {}

    /**
     * The explicit isCanceled check, together with LOWEST priority, keeps placements vetoed by
     * earlier listeners out of the queue.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
                || player instanceof FakePlayer || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        List<Placed> objects;
        // For a multi-place, each snapshot's placed state is read back from the level at its
        // position.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            List<Placed> raw = new ArrayList<>();
            for (BlockSnapshot snapshot : multi.getReplacedBlockSnapshots()) {
                // Cap the evidence kept for a single action.
                if (raw.size() >= MAX_OBJECTS_PER_ACTION) {
                    break;
                }
                raw.add(new Placed(snapshot.getPos().m_7949_(), level.m_8055_(snapshot.getPos()),
                        snapshot.getReplacedBlock()));
            }
            objects = logicalObjects(raw);
        } else {
            objects = logicalObjects(List.of(new Placed(event.getPos().m_7949_(),
                    event.getPlacedBlock(), event.getBlockSnapshot().getReplacedBlock())));
        }
        // Empty when logicalObjects skipped every entry, so nothing is queued.
        if (objects.isEmpty()) {
            return;
        }
        // Remember which quests were active when the block was placed.
        Set<UUID> instances = new HashSet<>();
        QuestCapabilities.get(player).ifPresent(q -> {
            for (ActiveQuest a : q.active()) instances.add(a.instance());
        });
        // The player's map entry is created even when the queue is already full.
        List<Evidence> queued = PENDING.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>());
        if (queued.size() < MAX_PENDING_PER_PLAYER) {
            // The copies freeze both collections, so later changes to active quests do not alter
            // the queued evidence.
            queued.add(new Evidence(player.m_20148_(), player, level.m_46472_(), List.copyOf(objects),
                    Set.copyOf(instances)));
        }
    }

    /**
     * Duplicate positions are removed first, keeping the first entry for each. Entries that fail
     * the m_60795_ test are skipped, and the rest are keyed by their canonical position. If raw
     * holds a usable entry at that canonical position, that entry is kept; otherwise a new entry
     * is made there with this entry's states. So when both halves of a bed are present, one entry
     * survives. Output order follows first appearance.
     */
    static List<Placed> logicalObjects(List<Placed> raw) {
        Map<BlockPos, Placed> byCanonical = new LinkedHashMap<>();
        Map<BlockPos, Placed> byPosition = new LinkedHashMap<>();
        for (Placed placed : raw) {
            byPosition.putIfAbsent(placed.pos(), placed);
        }
        for (Placed placed : byPosition.values()) {
            if (placed.state().m_60795_()) {
                continue;
            }
            BlockPos canonical = canonical(placed.pos(), placed.state());
            Placed atCanonical = byPosition.get(canonical);
            byCanonical.putIfAbsent(canonical, atCanonical == null || atCanonical.state().m_60795_()
                    ? new Placed(canonical, placed.state(), placed.replaced()) : atCanonical);
        }
        return new ArrayList<>(byCanonical.values());
    }

    /**
     * A bed-part HEAD state that has a facing maps to a position derived from its facing, and an
     * UPPER double-block half maps to a position derived from pos. Every other state maps to
     * itself.
     */
    static BlockPos canonical(BlockPos pos, BlockState state) {
        if (state.m_61138_(BlockStateProperties.f_61391_)
                && state.m_61143_(BlockStateProperties.f_61391_) == BedPart.HEAD
                && state.m_61138_(BlockStateProperties.f_61374_)) {
            Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
            return pos.m_121945_(facing.m_122424_());
        }
        if (state.m_61138_(BlockStateProperties.f_61401_)
                && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) {
            return pos.m_7495_();
        }
        return pos;
    }

    /**
     * A changed state still counts if the block type is unchanged, unless the replaced block was
     * already that type. For example, placing a block over the same block and then seeing a
     * property change gives false.
     */
    static boolean stillPlaced(Placed placed, BlockState now) {
        if (now.equals(placed.state())) {
            return true;
        }
        // A later block change may alter secondary properties. The same block
        // still counts, unless that block was already there before the placement.
        return now.m_60713_(placed.state().m_60734_()) && !placed.replaced().m_60713_(placed.state().m_60734_());
    }

    /** Commits all queued placement evidence now. */
    public static void commitPending(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        // The maps are drained into a copy and cleared before committing, so anything queued
        // during a commit lands in the fresh map for the next drain instead of disturbing this
        // iteration.
        List<List<Evidence>> drained = new ArrayList<>(PENDING.values());
        PENDING.clear();
        for (List<Evidence> evidences : drained) {
            commit(server, evidences);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase commits, so placements are judged after the rest of the tick's
        // changes.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        commitPending(event.getServer());
    }

    /**
     * Every entry in one list was queued under the same player UUID, so the first entry identifies
     * the player.
     */
    private static void commit(MinecraftServer server, List<Evidence> evidences) {
        if (server == null || evidences.isEmpty()) {
            return;
        }
        ServerPlayer player = server.m_6846_().m_11259_(evidences.get(0).player());
        if (player == null) {
            ServerPlayer actor = evidences.get(0).actor();
            // Fall back to the placing player object while it is still connected.
            if (actor.m_9232_() || actor.m_213877_()) {
                return;
            }
            player = actor;
        }
        QuestProgressEvents.PlacementBatch batch = new QuestProgressEvents.PlacementBatch(player);
        List<Placed> projectWork = new ArrayList<>();
        for (Evidence evidence : evidences) {
            ServerLevel level = server.m_129880_(evidence.dimension());
            // Evidence whose dimension no longer resolves to a level is skipped.
            if (level == null) continue;
            for (Placed placed : evidence.placed()) {
                // Positions that fail m_46749_ are dropped, not retried later.
                if (level.m_46749_(placed.pos()) && stillPlaced(placed, level.m_8055_(placed.pos()))) {
                    batch.add(level, placed, evidence.instances());
                    // Only placements in the player's current level feed build projects.
                    if (level == player.m_9236_()) projectWork.add(placed);
                }
            }
        }
        // The batch is committed even when nothing in it survived the checks.
        batch.commit();
        if (!projectWork.isEmpty()) {
            ProjectManager.onProjectPlacements(player, projectWork);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PENDING.remove(event.getEntity().m_20148_());
    }

    /** Drops all queued evidence. */
    public static void clearSessionState() {
        PENDING.clear();
    }
}
