package dev.selradex.mcaquests.quest.objective;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * One objective's progress in one quest copy. Objectives decide what the fields mean; the common
 * ones are a {@link #count()}, a bound villager ({@link #targetUuid()}), villagers already talked
 * to, time held ({@link #elapsedTicks()}), block positions already counted, and an {@link #extra()}
 * tag for anything an objective keeps of its own.
 *
 * <p>Positions are counted per dimension. Positions saved before 1.8.1 carry no dimension; they
 * are kept as legacy positions, which count as already used in every dimension until an operator
 * assigns them to one.
 */
public final class ObjectiveProgress {

    private int count;
    private final Set<UUID> talkedTo = new LinkedHashSet<>();
    private CompoundTag extra = new CompoundTag();
    private long elapsedTicks;
    @Nullable
    private UUID targetUuid;
    private final Map<ResourceLocation, Set<Long>> visited = new LinkedHashMap<>();
    private final Set<Long> legacyVisited = new LinkedHashSet<>();

    public int count() {
        return count;
    }

    /** Adds to the count; the count never goes below zero. */
    public void add(int amount) {
        count = Math.max(0, count + amount);
    }

    public void setCount(int value) {
        count = Math.max(0, value);
    }

    public boolean hasTalkedTo(UUID villager) {
        return talkedTo.contains(villager);
    }

    /** Remembers a villager talked to; false when it was already remembered. */
    public boolean markTalkedTo(UUID villager) {
        return talkedTo.add(villager);
    }

    /** The objective's own data. The tag is live: changes to it are kept. */
    public CompoundTag extra() {
        return extra;
    }

    public long elapsedTicks() {
        return elapsedTicks;
    }

    public void addElapsed(long ticks) {
        elapsedTicks = Math.max(0L, elapsedTicks + ticks);
    }

    public void resetElapsed() {
        elapsedTicks = 0L;
    }

    /** The one villager (or player) this objective is bound to, if any. */
    @Nullable
    public UUID targetUuid() {
        return targetUuid;
    }

    public void setTargetUuid(@Nullable UUID uuid) {
        targetUuid = uuid;
    }

    /** Whether the position was already counted in that dimension, or as a legacy position. */
    public boolean hasVisited(ResourceLocation dimension, BlockPos pos) {
        long key = pos.m_121878_();
        return legacyVisited.contains(key) || visited.getOrDefault(dimension, Set.of()).contains(key);
    }

    /** Remembers a counted position; false when it was already counted. */
    public boolean markVisited(ResourceLocation dimension, BlockPos pos) {
        if (hasVisited(dimension, pos)) {
            return false;
        }
        return visited.computeIfAbsent(dimension, ignored -> new LinkedHashSet<>()).add(pos.m_121878_());
    }

    /** Every counted position, legacy ones included. */
    public int visitedCount() {
        int total = legacyVisited.size();
        for (Set<Long> positions : visited.values()) {
            total += positions.size();
        }
        return total;
    }

    /** How many positions each dimension holds. */
    public Map<ResourceLocation, Integer> visitedCountsByDimension() {
        Map<ResourceLocation, Integer> out = new LinkedHashMap<>();
        visited.forEach((dimension, positions) -> out.put(dimension, positions.size()));
        return Collections.unmodifiableMap(out);
    }

    public int legacyVisitedCount() {
        return legacyVisited.size();
    }

    /** Moves every legacy position into {@code dimension}. */
    public void assignLegacyVisited(ResourceLocation dimension) {
        if (legacyVisited.isEmpty()) {
            return;
        }
        visited.computeIfAbsent(dimension, ignored -> new LinkedHashSet<>()).addAll(legacyVisited);
        legacyVisited.clear();
    }

    /** True when nothing at all has been recorded. */
    public boolean isEmpty() {
        return count == 0 && talkedTo.isEmpty() && extra.isEmpty() && elapsedTicks == 0L
                && targetUuid == null && visited.isEmpty() && legacyVisited.isEmpty();
    }

    /** Empty parts are left out. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (count != 0) {
            tag.m_128405_("count", count);
        }
        if (!talkedTo.isEmpty()) {
            ListTag talked = new ListTag();
            talkedTo.forEach(uuid -> talked.add(StringTag.m_129297_(uuid.toString())));
            tag.m_128365_("talked", talked);
        }
        if (!extra.isEmpty()) {
            tag.m_128365_("extra", extra.copy());
        }
        if (elapsedTicks != 0L) {
            tag.m_128356_("elapsed", elapsedTicks);
        }
        if (targetUuid != null) {
            tag.m_128362_("target", targetUuid);
        }
        if (!visited.isEmpty()) {
            CompoundTag byDimension = new CompoundTag();
            visited.forEach((dimension, positions) ->
                    byDimension.putLongArray(dimension.toString(), positions.stream().mapToLong(Long::longValue).toArray()));
            tag.m_128365_("visited_by_dim", byDimension);
        }
        if (!legacyVisited.isEmpty()) {
            tag.putLongArray("visited", legacyVisited.stream().mapToLong(Long::longValue).toArray());
        }
        return tag;
    }

    /** Reads what {@link #save()} wrote; a missing part reads as empty. */
    public static ObjectiveProgress load(CompoundTag tag) {
        ObjectiveProgress progress = new ObjectiveProgress();
        progress.count = Math.max(0, tag.m_128451_("count"));
        ListTag talked = tag.m_128437_("talked", Tag.TAG_STRING);
        for (int i = 0; i < talked.size(); i++) {
            try {
                progress.talkedTo.add(UUID.fromString(talked.m_128778_(i)));
            } catch (IllegalArgumentException unreadable) {
                // An unreadable entry is dropped; the villager may be counted again.
            }
        }
        progress.extra = tag.m_128469_("extra").copy();
        progress.elapsedTicks = Math.max(0L, tag.m_128454_("elapsed"));
        progress.targetUuid = tag.m_128403_("target") ? tag.m_128342_("target") : null;
        CompoundTag byDimension = tag.m_128469_("visited_by_dim");
        for (String key : byDimension.m_128431_()) {
            ResourceLocation dimension = ResourceLocation.m_135820_(key);
            if (dimension == null) {
                continue;
            }
            Set<Long> positions = new LinkedHashSet<>();
            for (long pos : byDimension.getLongArray(key)) {
                positions.add(pos);
            }
            if (!positions.isEmpty()) {
                progress.visited.put(dimension, positions);
            }
        }
        // Positions written before 1.8.1 carry no dimension.
        for (long pos : tag.getLongArray("visited")) {
            progress.legacyVisited.add(pos);
        }
        return progress;
    }

    @Override
    public String toString() {
        return save().toString();
    }
}
