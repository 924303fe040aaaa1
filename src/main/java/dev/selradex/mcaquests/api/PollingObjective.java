package dev.selradex.mcaquests.api;

import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.state.ActiveQuest;

import net.minecraft.server.level.ServerPlayer;

/**
 * Contract for objective types that are re-evaluated by polling rather than
 * advanced by a game event.
 */
public interface PollingObjective extends QuestObjective {
    /**
     * @param progress the objective's progress slot
     * @return whether progress changed
     */
    boolean poll(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress);
}
