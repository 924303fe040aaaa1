package dev.selradex.mcaquests.project;

import dev.selradex.mcaquests.project.objective.ProjectObjective;
import dev.selradex.mcaquests.project.objective.ProjectObjectiveTypes;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.quest.DefinitionFingerprint;
import dev.selradex.mcaquests.quest.QuestDrift;

import java.util.ArrayList;
import java.util.List;

/**
 * Protects a running project from content changes: the current phase's objectives are
 * fingerprinted when the phase starts, and a copy whose loaded phase no longer matches is paused
 * with its progress kept.
 */
public final class ProjectDrift {

    private ProjectDrift() {
    }

    public static List<String> fingerprints(ProjectPhase phase) {
        List<String> out = new ArrayList<>(phase.objectives().size());
        for (ProjectObjective objective : phase.objectives()) {
            out.add(DefinitionFingerprint.of(ProjectObjectiveTypes.CODEC, objective).orElse(""));
        }
        return out;
    }

    /** Whether the copy's current phase changed in a way its stored progress cannot follow. */
    public static boolean drifted(ProjectState state, ProjectDefinition definition) {
        if (state.currentPhase() >= definition.phaseCount()) return true;
        List<String> now = fingerprints(definition.phase(state.currentPhase()));
        return !QuestDrift.compatible(state.fingerprints(), now);
    }
}
