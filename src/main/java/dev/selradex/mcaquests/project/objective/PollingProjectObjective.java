package dev.selradex.mcaquests.project.objective;

import dev.selradex.mcaquests.project.ProjectDefinition;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.project.state.SharedObjectiveProgress;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Project objective whose progress is derived by polling rather than by events.
 *
 * <p>Every objective that does not opt into {@link ProjectObjective#isEventDriven}
 * is a polling objective; this interface reports {@code false} there.
 */
public interface PollingProjectObjective extends ProjectObjective {

    /**
     * Re-evaluate facts and update the shared counters; returns whether any
     * counter changed.
     */
    boolean poll(MinecraftServer server, ServerLevel level, ProjectDefinition def, ProjectState state,
            SharedObjectiveProgress progress);

    /**
     * Whether a completion is waiting for {@link #resolvePending}. Defaults to
     * nothing pending.
     */
    default boolean isPending(ProjectState state, SharedObjectiveProgress progress) {
        // Returning false here means objectives that finish inside poll never need to override
        // resolvePending.
        return false;
    }

    /**
     * Resolve a {@link #isPending} completion. Defaults to resolving nothing.
     */
    default boolean resolvePending(MinecraftServer server, ServerLevel level,
            ProjectDefinition def, ProjectState state, SharedObjectiveProgress progress) {
        return false;
    }

    @Override
    default boolean isEventDriven() {
        // This is fixed to false even for Townstead event objectives, which inherit it through
        // this interface. Those objectives keep poll returning false instead.
        return false;
    }

    /**
     * Hook called when this objective's phase becomes current. Does nothing by
     * default.
     */
    default void onPhaseEntered(MinecraftServer server, ServerLevel level, ProjectDefinition def,
            ProjectState state, int objectiveIndex, SharedObjectiveProgress progress) {
    }
}
