package dev.selradex.mcaquests.project.objective;

import dev.selradex.mcaquests.project.ProjectDefinition;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.project.state.SharedObjectiveProgress;
import dev.selradex.mcaquests.quest.townstead.TownsteadEventFact;

import net.minecraft.server.MinecraftServer;

/**
 * Townstead objective that advances from Townstead event facts.
 */
public interface TownsteadEventProjectObjective extends TownsteadProjectObjective {

    /**
     * Apply a Townstead event fact to this objective. Returns true when the
     * fact was counted (progress advanced).
     */
    boolean onTownsteadEvent(MinecraftServer server, ProjectDefinition def, ProjectState state,
            SharedObjectiveProgress progress, TownsteadEventFact fact);
}
