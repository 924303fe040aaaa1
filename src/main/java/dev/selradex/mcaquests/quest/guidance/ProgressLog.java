/*
 * Tracks each player's objective counts between guidance plans and turns increases into
 * acknowledgement lines, while keeping a short per-player history of credited and refused lines.
 * observe compares the plan's current counts with the copy it stored last time under the task's
 * instance key; the first sighting only sets that baseline. Credited lines and refusals from
 * rejected both go into a newest-first ring of at most RING_SIZE entries, which recent and
 * refusals read. ADVANCED holds the time of the latest advance per quest for lastAdvance. retain
 * trims counts and advance times to live quests, while forget and clearSessionState drop state for
 * one player or for all.
 */
package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.guide.GuideProfile;
import dev.selradex.mcaquests.api.guide.ProgressKind;
import dev.selradex.mcaquests.quest.objective.QuestObjective;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ProgressLog {
    /**
     * credited is true for progress lines from observe and false for refusals from rejected, which
     * is how refusals filters the ring.
     */
    public record Entry(String instanceKey, Component line, long gameTime, boolean credited) {}

    public static final int RING_SIZE = 32;

    /**
     * Player, then instance key, then the counts seen on the previous observe call for that quest.
     */
    private static final Map<UUID, Map<String, int[]>> LAST = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Long>> ADVANCED = new ConcurrentHashMap<>();
    private static final Map<UUID, Deque<Entry>> RING = new ConcurrentHashMap<>();

    private ProgressLog() {}

    static List<Component> observe(ServerPlayer player, GuidancePlanner.Plan plan, long now) {
        if (plan.definition() == null) return List.of();
        var key = plan.task().instanceKey();
        var seen = LAST.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>());
        var currents = plan.currents();
        // A clone is stored so that later changes to the plan's array cannot move the baseline;
        // the next call compares against this copy.
        var previous = seen.put(key, currents.clone());
        // With no baseline, or when the objective count differs (say 3 stored, 4 now), indexes
        // cannot be paired, so nothing is reported and only the new baseline is kept.
        if (previous == null || previous.length != currents.length) return List.of();

        var out = new ArrayList<Component>(1);
        for (int index = 0; index < currents.length; index++) {
            // Only increases are acknowledged; equal or lower counts still become the new
            // baseline.
            if (currents[index] <= previous[index]) continue;
            QuestObjective objective = plan.definition().objectives().get(index);
            GuideProfile profile = ObjectiveGuides.profile(objective);
            // Possession and maintained objectives are not reported as action progress.
            if (profile.kind() == ProgressKind.POSSESSION
                    || profile.kind() == ProgressKind.MAINTAINED) continue;
            // A required value of 0 or less is treated as 1, so any increase on such an objective
            // reports it as done.
            int required = Math.max(1, objective.required());
            // With current 3 and required 5 the line shows title, 3, 5 and the unit label;
            // reaching 5 switches to the done line naming the objective.
            Component line = currents[index] >= required
                    ? Component.m_237110_("mcaquests.guide.ack.done",
                    new Object[]{plan.task().title(), objective.describe()})
                    : Component.m_237110_("mcaquests.guide.ack",
                    new Object[]{plan.task().title(), currents[index], required, profile.unit().label()});
            out.add(line);
            remember(player.m_20148_(), new Entry(key, line, now, true));
            // Credited progress also records the time of the latest advance.
            ADVANCED.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>()).put(key, now);
        }
        return out;
    }

    public static void rejected(ServerPlayer player, String instanceKey, Component line) {
        // Skip a refusal identical to the newest uncredited entry for the same quest.
        var ring = RING.get(player.m_20148_());
        // The ring is filled with addFirst, so peekFirst is the newest entry; lines are compared
        // by their rendered text.
        if (ring != null && !ring.isEmpty()) {
            var head = ring.peekFirst();
            if (head.instanceKey().equals(instanceKey) && !head.credited()
                    && head.line().getString().equals(line.getString())) return;
        }
        remember(player.m_20148_(), new Entry(instanceKey, line, player.m_9236_().m_46467_(), false));
    }

    private static void remember(UUID player, Entry entry) {
        // Newest entries go to the head and the oldest are dropped from the tail once the size
        // passes RING_SIZE.
        var ring = RING.computeIfAbsent(player, ignored -> new ArrayDeque<>(RING_SIZE));
        synchronized (ring) {
            ring.addFirst(entry);
            while (ring.size() > RING_SIZE) ring.removeLast();
        }
    }

    /**
     * Walks newest to oldest and returns up to max lines for one quest, credited or not.
     */
    public static List<Component> recent(UUID player, String instanceKey, int max) {
        var ring = RING.get(player);
        if (ring == null) return List.of();
        var out = new ArrayList<Component>(max);
        synchronized (ring) {
            for (var entry : ring) {
                if (out.size() >= max) break;
                if (entry.instanceKey().equals(instanceKey)) out.add(entry.line());
            }
        }
        return out;
    }

    /**
     * Same walk as recent, but only uncredited entries (refusals) are returned.
     */
    public static List<Component> refusals(UUID player, String instanceKey, int max) {
        var ring = RING.get(player);
        if (ring == null) return List.of();
        var out = new ArrayList<Component>(max);
        synchronized (ring) {
            for (var entry : ring) {
                if (out.size() >= max) break;
                if (!entry.credited() && entry.instanceKey().equals(instanceKey)) out.add(entry.line());
            }
        }
        return out;
    }

    /**
     * Lets other code in the package mark an advance the way observe does for credited progress.
     */
    static void advanced(UUID player, String instanceKey, long now) {
        ADVANCED.computeIfAbsent(player, ignored -> new HashMap<>()).put(instanceKey, now);
    }

    static long lastAdvance(UUID player, String instanceKey) {
        var times = ADVANCED.get(player);
        var time = times == null ? null : times.get(instanceKey);
        // Long.MIN_VALUE stands for never advanced, so it is older than any real time.
        return time == null ? Long.MIN_VALUE : time;
    }

    /**
     * The ring is left alone here; its entries only leave through the RING_SIZE limit or forget.
     */
    static void retain(UUID player, Set<String> liveKeys) {
        var seen = LAST.get(player);
        if (seen != null) seen.keySet().retainAll(liveKeys);
        var times = ADVANCED.get(player);
        if (times != null) times.keySet().retainAll(liveKeys);
    }

    public static void forget(UUID player) {
        LAST.remove(player);
        ADVANCED.remove(player);
        RING.remove(player);
    }

    public static void clearSessionState() {
        LAST.clear();
        ADVANCED.clear();
        RING.clear();
    }
}
