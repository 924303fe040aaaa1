/*
 * Caches villager views by entity UUID and profession tracks by id for each instance, all read
 * through the bridge captured at construction, so one evaluation keeps its answers even if the
 * bridge is rebound midway.
 */
package dev.selradex.mcaquests.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/** Memoised bridge reads for one evaluation, so every read in it sees the same answer. */
public final class TownsteadEvaluation {
    private final TownsteadBridge bridge = TownsteadBridge.Holder.get();
    private final Map<UUID, Optional<TownsteadVillagerView>> villagers = new HashMap<>();
    private final Map<String, TownsteadProfessionTrackView> tracks = new HashMap<>();

    public Optional<TownsteadVillagerView> villager(Entity subject) {
        // An empty result is cached too, so a miss is not asked again.
        return villagers.computeIfAbsent(subject.m_20148_(), id -> bridge.villager(subject));
    }

    public TownsteadProfessionTrackView professionTrack(String careerId) {
        return tracks.computeIfAbsent(careerId, bridge::professionTrack);
    }
}
