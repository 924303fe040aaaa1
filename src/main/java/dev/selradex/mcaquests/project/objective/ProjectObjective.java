package dev.selradex.mcaquests.project.objective;

import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.project.state.SharedObjectiveProgress;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * One shared goal of a project phase. Its progress lives in a {@link SharedObjectiveProgress} that
 * every participant adds to.
 */
public interface ProjectObjective {

    ProjectObjectiveType<?> type();

    /** The shared total the village needs. */
    int required();

    /** The total needed as this progress sees it; the plain {@link #required} by default. */
    default int requiredFor(SharedObjectiveProgress progress) {
        return required();
    }

    /** The shared total so far, never above what is required. */
    default int current(SharedObjectiveProgress progress) {
        return Math.min(progress.count(), requiredFor(progress));
    }

    default boolean isSatisfied(SharedObjectiveProgress progress) {
        return progress.count() >= requiredFor(progress);
    }

    Component describe();

    /** Extra lines telling the player how this objective counts. */
    default List<Component> explain(ProjectObjectiveContext context) {
        return List.of();
    }

    /** Where this objective stands; satisfied, unavailable in the project's world, or in progress. */
    default ProjectObjectiveStatus status(ProjectObjectiveContext context) {
        if (isSatisfied(context.progress())) return ProjectObjectiveStatus.SATISFIED;
        if (context.level() != null && context.state() != null && !isAvailable(context.level(), context.state())) {
            return ProjectObjectiveStatus.UNAVAILABLE;
        }
        return ProjectObjectiveStatus.IN_PROGRESS;
    }

    /** Whether players add to it one by one, each with their own share (donations, placements). */
    default boolean isContribution() {
        return false;
    }

    /** Whether it advances from game events rather than by polling. */
    default boolean isEventDriven() {
        return false;
    }

    /** Why the project cannot be offered anywhere: the objective's kind is a tag known to be empty. */
    default Optional<Component> unofferableTarget() {
        return Optional.empty();
    }

    /** Whether it can make progress in this world at all. */
    default boolean isAvailable(ServerLevel level, ProjectState state) {
        return true;
    }

    /** How much one player may add; 0 for no limit. */
    default int perPlayerCap() {
        return 0;
    }
}
