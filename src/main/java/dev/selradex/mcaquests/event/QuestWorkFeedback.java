/*
 * An instance collects the refused WorkOutcomes of one batch through offer and keeps only the
 * single best one. send then turns that winner into a translatable message, logs it and, unless
 * rate limited, shows it to the player; nothing happens if any work was credited. Two static maps
 * are shared by all instances: LAST_SENT, the time of each player's last shown message, and
 * LAST_REJECTION, the last refusal per player, quest instance and objective, which lastRejection
 * reads. clearSessionState empties both. The kills flag chooses between defend and place wording
 * for the outside-area message.
 */
package dev.selradex.mcaquests.event;

import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.quest.guidance.ProgressLog;
import dev.selradex.mcaquests.quest.objective.AreaObjective;
import dev.selradex.mcaquests.quest.objective.WorkOutcome;
import dev.selradex.mcaquests.quest.situation.QuestDefinitions;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Turns refused area-work outcomes into the message that says why nothing
 * counted. Of several refusals in one batch, tracked quests win, then the
 * reason with the lowest rank; the on-screen message is rate limited per
 * player.
 */
public final class QuestWorkFeedback {

    /** At most one message per player every 40 ticks. */
    private static final long MIN_INTERVAL_TICKS = 40L;

    /** Lower ranks are preferred when several refusals compete. */
    private static int rank(WorkOutcome.Reason reason) {
        // Unlisted reasons rank last, and message returns null for them, so if one wins, nothing
        // is logged or shown.
        return switch (reason) {
            case OUTSIDE_AREA -> 0;
            case WRONG_DIMENSION -> 1;
            case ALREADY_COUNTED -> 2;
            case DESTINATION_PENDING -> 3;
            case DESTINATION_UNAVAILABLE -> 4;
            case DEFINITION_CHANGED -> 5;
            case REQUIRED_CONTENT_UNAVAILABLE -> 6;
            default -> 7;
        };
    }

    /**
     * The game time of each player's last shown message.
     */
    private static final Map<UUID, Long> LAST_SENT = new HashMap<>();

    /** The most recent refusal per quest objective. */
    public record Rejection(WorkOutcome.Reason reason, int blocksOutside, long gameTime) {}

    /** Bounded so an endless stream of distinct quests cannot grow it. */
    private static final Map<String, Rejection> LAST_REJECTION =
            new LinkedHashMap<>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Rejection> eldest) {
                    return size() > 1024;
                }
            };

    /**
     * The current winner of this batch; bestObjective may stay null when the caller passed no
     * objective.
     */
    @Nullable private WorkOutcome best;
    @Nullable private ActiveQuest bestQuest;
    @Nullable private AreaObjective bestObjective;
    private boolean bestTracked;

    private final boolean kills;

    QuestWorkFeedback(boolean kills) {
        this.kills = kills;
    }

    void offer(ServerPlayer player, ActiveQuest active, int objectiveIndex,
               @Nullable AreaObjective objective, WorkOutcome outcome) {
        // Credited outcomes are neither remembered nor entered into the competition.
        if (!outcome.refused()) return;
        // Every refusal is remembered, including those that lose the competition below.
        remember(player, active, objectiveIndex, outcome, player.m_9236_().m_46467_());

        boolean tracked = QuestCapabilities.get(player).map(q -> q.isTracked(active)).orElse(false);
        if (best != null) {
            // Tracked work wins; otherwise the better-ranked reason wins.
            if (bestTracked && !tracked) return;
            // On equal tracking, a new reason replaces the best only when its rank is strictly
            // lower. A best of ALREADY_COUNTED (2) gives way to OUTSIDE_AREA (0) but not to
            // another ALREADY_COUNTED, so ties keep the earlier offer. An untracked best gives way
            // to any tracked refusal whatever its rank.
            if (bestTracked == tracked && rank(best.reason()) <= rank(outcome.reason())) return;
        }
        best = outcome;
        bestQuest = active;
        bestObjective = objective;
        bestTracked = tracked;
    }

    void send(ServerPlayer player, boolean anyCredited) {
        // Any credited work in the batch suppresses the refusal entirely, the log entry included.
        if (best == null || bestQuest == null || anyCredited) return;

        Component message = message(player, bestQuest, bestObjective, best);
        if (message == null) return;
        // Every rejection is logged; only the on-screen message is rate limited.
        ProgressLog.rejected(player, QuestManager.logInstanceKey(bestQuest), message);

        long now = player.m_9236_().m_46467_();
        Long last = LAST_SENT.get(player.m_20148_());
        // With last 100 and now 130 the gap is 30, under 40, so nothing is shown; at now 140 the
        // message is shown. If the stored time is ahead of now, the limit is not applied.
        if (last != null && now >= last && now - last < MIN_INTERVAL_TICKS) return;
        // Above 256 players, every entry is wiped, which lifts the limit for all of them until
        // they are stored again.
        if (LAST_SENT.size() > 256) LAST_SENT.clear();
        LAST_SENT.put(player.m_20148_(), now);

        player.m_5661_(message, true);
    }

    @Nullable
    private Component message(ServerPlayer player, ActiveQuest active,
                              @Nullable AreaObjective objective, WorkOutcome outcome) {
        // A quest whose definition does not resolve still gets a message, with an empty title.
        Optional<QuestDefinition> def = QuestDefinitions.resolve(active.questId())
                .map(active::resolve);
        Component title = def.map(d -> d.title(active.textResolver(player)))
                .orElse(Component.m_237119_());
        String kind = kills ? "defend" : "place";

        return switch (outcome.reason()) {
            case OUTSIDE_AREA -> Component.m_237110_("mcaquests.work." + kind + ".outside",
                    title, outcome.blocksOutside());
            case WRONG_DIMENSION -> {
                // The target dimension's name comes from the objective's location binding. It is
                // empty when there is no objective or the binding yields no location.
                Component where = objective == null ? Component.m_237119_()
                        : objective.location().binding(player, active).location()
                                .map(b -> DisplayNames.name(b.dimension()))
                                .orElse(Component.m_237119_());
                yield Component.m_237110_("mcaquests.work.dimension", title, where);
            }
            case ALREADY_COUNTED -> Component.m_237110_("mcaquests.work.place.already_counted",
                    title);
            case DESTINATION_PENDING -> Component.m_237110_("mcaquests.work.pending", title);
            case DESTINATION_UNAVAILABLE -> Component.m_237110_("mcaquests.work.unavailable",
                    title);
            case DEFINITION_CHANGED, REQUIRED_CONTENT_UNAVAILABLE ->
                    Component.m_237110_("mcaquests.work.paused", title);
            default -> null;
        };
    }

    // ----- Rejection memory -----

    private static void remember(ServerPlayer player, ActiveQuest active,
                                 int objectiveIndex, WorkOutcome outcome, long now) {
        LAST_REJECTION.put(key(player.m_20148_(), active.instance(), objectiveIndex),
                new Rejection(outcome.reason(), outcome.blocksOutside(), now));
    }

    /** Why this objective last refused to count, if the session has seen it. */
    public static Optional<Rejection> lastRejection(UUID player, UUID instance, int objectiveIndex) {
        return Optional.ofNullable(LAST_REJECTION.get(key(player, instance, objectiveIndex)));
    }

    private static String key(UUID player, UUID instance, int objectiveIndex) {
        // UUID text contains no '|', so distinct player, instance and index triples cannot produce
        // the same key.
        return player + "|" + instance + "|" + objectiveIndex;
    }

    public static void clearSessionState() {
        LAST_SENT.clear();
        LAST_REJECTION.clear();
    }
}
