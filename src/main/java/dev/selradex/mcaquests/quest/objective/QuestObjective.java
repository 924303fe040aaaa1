package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * One thing a quest asks of the player. An objective is authored data (a record read by its
 * {@link #type()}'s codec); what the player has done towards it lives in an
 * {@link ObjectiveProgress} of the quest copy, passed in to every question.
 *
 * <p>The defaults fit the common counted objective: progress is {@link ObjectiveProgress#count()}
 * against {@link #required()}, nothing blocks it, and it points nowhere.
 */
public interface QuestObjective {

    /** The registered type; null only for an objective no codec reads. */
    @Nullable
    QuestObjectiveType<?> type();

    /** How much is asked, in the objective's own unit. */
    int required();

    /** The objective as one line, e.g. "Defeat 5 Zombies". */
    Component describe();

    /** How much is done, never more than {@link #required()}. */
    default int current(ServerPlayer player, ObjectiveProgress progress) {
        return Math.min(required(), progress.count());
    }

    default boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        return progress.count() >= required();
    }

    /**
     * The line as this player's copy reads now, naming its bound villager or place; the plain
     * {@link #describe()} by default.
     */
    default Component describe(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        return describe();
    }

    /** Why no progress can be made right now, if something prevents it. */
    default Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                  ServerLevel level) {
        return Optional.empty();
    }

    /** Where the player should go for this objective, if there is a place to point at. */
    default Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                              ServerLevel level) {
        return Optional.empty();
    }

    /**
     * Whether progress is earned by things happening (a kill, a trade) rather than read from the
     * world's state. Objectives re-read by polling are not.
     */
    default boolean isEventDriven() {
        return !(this instanceof PollingObjective);
    }

    /**
     * Called when the quest starts, and again when a binding is still missing: binds the villager
     * the objective is about and records any starting value progress is measured from.
     */
    default void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
    }

    /** Whether the objective is already met when the quest is offered, so it is not worth offering. */
    default boolean isTriviallySatisfied(QuestContext context) {
        return false;
    }

    /** Why the quest cannot be offered anywhere: the objective's kind is a tag known to be empty. */
    default Optional<Component> unofferableTarget() {
        return Optional.empty();
    }

    /** Why the quest cannot be offered in this context, if the objective could never be worked there. */
    default Optional<Component> unofferableReason(QuestContext context) {
        return unofferableTarget();
    }
}
