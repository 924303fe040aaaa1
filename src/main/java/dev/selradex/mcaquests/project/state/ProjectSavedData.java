package dev.selradex.mcaquests.project.state;

import dev.selradex.mcaquests.quest.reputation.ReputationTiers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every project copy of the world, and the standing projects earned with each village, saved in
 * the overworld's data storage. A village is named by its scope identity
 * ({@code "<dimension>#<villageId>"}, see {@code ProjectManager.scopeOf}).
 *
 * <p>Reputation is the world's shared standing with a village: each completed project adds its
 * {@code reputation} to it. Each participant's own standing grows by what they contributed and by
 * the same completion award.
 */
public final class ProjectSavedData extends SavedData {

    private static final String NAME = "mcaquests_projects";

    /** The tier ladder of the shared standing, lowest first, with the score each starts at. */
    public static final List<String> TIERS = List.of("neutral", "friendly", "trusted", "honored", "revered");

    private final Map<String, ProjectState> states = new LinkedHashMap<>();
    private final Map<String, Integer> reputation = new TreeMap<>();
    private final Map<String, String> highWater = new HashMap<>();
    private final Standing standing = new Standing();

    /** Each player's own standing with each village, by scope identity. */
    public static final class Standing {
        private final Map<UUID, Map<String, Integer>> byPlayer = new LinkedHashMap<>();

        /** The villages {@code player} has standing with, and how much; empty when none. */
        public Map<String, Integer> communities(UUID player) {
            return Collections.unmodifiableMap(byPlayer.getOrDefault(player, Map.of()));
        }

        void add(UUID player, String identity, int amount) {
            byPlayer.computeIfAbsent(player, id -> new TreeMap<>()).merge(identity, amount, Integer::sum);
        }
    }

    public static ProjectSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(ProjectSavedData::load, ProjectSavedData::new, NAME);
    }

    public Collection<ProjectState> states() {
        return states.values();
    }

    @Nullable
    public ProjectState state(String key) {
        return states.get(key);
    }

    public void add(ProjectState state) {
        states.put(state.key().asString(), state);
        setDirty();
    }

    public Standing standing() {
        return standing;
    }

    /** Adds to {@code player}'s own standing with the village {@code identity}. */
    public void addStanding(UUID player, String identity, int amount) {
        standing.add(player, identity, amount);
        setDirty();
    }

    /** The villages with a shared standing. */
    public Iterable<String> reputationKeys() {
        return reputation.keySet();
    }

    public int reputation(String identity) {
        return reputation.getOrDefault(identity, 0);
    }

    /** The highest tier the shared standing with {@code identity} ever reached; "" when none. */
    public String tierHighWater(String identity) {
        return highWater.getOrDefault(identity, "");
    }

    /** Adds to the shared standing with a village, raising its tier high-water mark. */
    public void addReputation(String identity, int amount) {
        int tier = TIERS.indexOf(ReputationTiers.tierOf(reputation.merge(identity, amount, Integer::sum)));
        if (tier > TIERS.indexOf(tierHighWater(identity))) highWater.put(identity, TIERS.get(tier));
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag out) {
        ListTag list = new ListTag();
        states.values().forEach(state -> list.add(state.save()));
        out.m_128365_("projects", list);
        CompoundTag shared = new CompoundTag();
        reputation.forEach(shared::m_128405_);
        out.m_128365_("reputation", shared);
        CompoundTag water = new CompoundTag();
        highWater.forEach(water::m_128359_);
        out.m_128365_("high_water", water);
        CompoundTag players = new CompoundTag();
        standing.byPlayer.forEach((player, scores) -> {
            CompoundTag tag = new CompoundTag();
            scores.forEach(tag::m_128405_);
            players.m_128365_(player.toString(), tag);
        });
        out.m_128365_("standing", players);
        return out;
    }

    private static ProjectSavedData load(CompoundTag tag) {
        ProjectSavedData data = new ProjectSavedData();
        ListTag list = tag.m_128437_("projects", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ProjectState state = ProjectState.load(list.m_128728_(i));
            data.states.put(state.key().asString(), state);
        }
        CompoundTag shared = tag.m_128469_("reputation");
        shared.m_128431_().forEach(id -> data.reputation.put(id, shared.m_128451_(id)));
        CompoundTag water = tag.m_128469_("high_water");
        water.m_128431_().forEach(id -> data.highWater.put(id, water.m_128461_(id)));
        CompoundTag players = tag.m_128469_("standing");
        players.m_128431_().forEach(player -> {
            CompoundTag scores = players.m_128469_(player);
            scores.m_128431_().forEach(id -> data.standing.add(UUID.fromString(player), id, scores.m_128451_(id)));
        });
        return data;
    }
}
