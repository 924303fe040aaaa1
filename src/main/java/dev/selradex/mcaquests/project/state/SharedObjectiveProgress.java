/*
 * Holds one objective's shared progress and writes it to and from NBT. contribute raises the total
 * and one player's share together. add and setCount move only the total, so the shares can sum to
 * less than count. talkedTo and placed are sets, so marking the same villager or position twice
 * leaves them unchanged. save and load must agree on the keys count, contributions, talked, placed
 * and extra.
 */
package dev.selradex.mcaquests.project.state;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * The shared progress of one project objective: the village's total, each player's share, the
 * villagers already talked to, the positions already built on, and objective-owned extras.
 */
public final class SharedObjectiveProgress {
    private int count;
    private final Map<UUID, Integer> contributions = new LinkedHashMap<>();
    private final Set<UUID> talkedTo = new HashSet<>();
    /**
     * Positions are kept in their long form, so each one checks by number equality and saves as a
     * single long array.
     */
    private final Set<Long> placed = new HashSet<>();
    private CompoundTag extra = new CompoundTag();

    public int count() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void add(int amount) {
        count += amount;
    }

    /** Adds {@code amount} to the total and to {@code player}'s share. */
    public void contribute(UUID player, int amount) {
        count += amount;
        // merge sums with any earlier share: contributions of 3 and then 2 from one player leave 5
        // in their share and raise count by 5.
        contributions.merge(player, amount, Integer::sum);
    }

    public int contributionOf(UUID player) {
        return contributions.getOrDefault(player, 0);
    }

    public Map<UUID, Integer> contributions() {
        // This is the live map, so writes through it change shares without touching count.
        return contributions;
    }

    public boolean hasTalkedTo(UUID villager) {
        return talkedTo.contains(villager);
    }

    public void markTalked(UUID villager) {
        talkedTo.add(villager);
    }

    public boolean hasPlaced(BlockPos pos) {
        return placed.contains(pos.m_121878_());
    }

    public void markPlaced(BlockPos pos) {
        placed.add(pos.m_121878_());
    }

    public CompoundTag extra() {
        // This is the live tag, and edits to it are saved because save copies it at that moment.
        return extra;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("count", count);
        CompoundTag shares = new CompoundTag();
        // Shares are keyed by the player's UUID string, and load parses them back with
        // UUID.fromString, which throws on a malformed key.
        contributions.forEach((player, amount) -> shares.m_128405_(player.toString(), amount));
        tag.m_128365_("contributions", shares);
        tag.m_128365_("talked", ProjectState.saveUuids(talkedTo));
        // Set order is not kept, which only membership checks rely on.
        tag.putLongArray("placed", placed.stream().mapToLong(Long::longValue).toArray());
        // The copy keeps later edits to extra out of the saved tag.
        tag.m_128365_("extra", extra.copy());
        return tag;
    }

    public static SharedObjectiveProgress load(CompoundTag tag) {
        SharedObjectiveProgress progress = new SharedObjectiveProgress();
        progress.count = tag.m_128451_("count");
        CompoundTag shares = tag.m_128469_("contributions");
        shares.m_128431_().forEach(key -> progress.contributions.put(UUID.fromString(key), shares.m_128451_(key)));
        progress.talkedTo.addAll(ProjectState.loadUuids(tag.m_128437_("talked", Tag.TAG_STRING)));
        for (long pos : tag.getLongArray("placed")) progress.placed.add(pos);
        // The copy keeps this progress from sharing its tag with the compound it was read from.
        progress.extra = tag.m_128469_("extra").copy();
        return progress;
    }
}
