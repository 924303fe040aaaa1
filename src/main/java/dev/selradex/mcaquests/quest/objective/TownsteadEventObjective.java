package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.quest.townstead.TownsteadEventFact;
import dev.selradex.mcaquests.state.ActiveQuest;

import net.minecraft.server.level.ServerPlayer;

/**
 * An objective whose progress is earned from a decoded
 * {@link dev.selradex.mcaquests.quest.townstead.TownsteadEventFact}.
 */
public interface TownsteadEventObjective extends TownsteadObjective {

    /**
     * Credits this objective from {@code fact} if it matches.
     *
     * @return {@code true} iff progress was added; {@code false} otherwise
     */
    boolean onTownsteadEvent(ServerPlayer player, ActiveQuest active,
            ObjectiveProgress progress, TownsteadEventFact fact);
}
