package dev.selradex.mcaquests.api.event;

import dev.selradex.mcaquests.project.ProjectDefinition;
import dev.selradex.mcaquests.project.state.ProjectState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** A step in a village project, posted on the Forge event bus for other mods. */
public abstract class ProjectEvent extends Event {
    private final ProjectState state;
    private final ProjectDefinition definition;

    protected ProjectEvent(ProjectState state, ProjectDefinition definition) {
        this.state = state;
        this.definition = definition;
    }

    public ProjectState state() {
        return state;
    }

    public ProjectDefinition definition() {
        return definition;
    }

    /** A player joined the project. */
    public static class Joined extends ProjectEvent {
        private final ServerPlayer player;

        public Joined(ProjectState state, ProjectDefinition definition, ServerPlayer player) {
            super(state, definition);
            this.player = player;
        }

        public ServerPlayer getPlayer() {
            return player;
        }
    }

    /** Every objective of phase {@code phase} is met; the next phase has started. */
    public static class PhaseAdvanced extends ProjectEvent {
        private final int phase;

        public PhaseAdvanced(ProjectState state, ProjectDefinition definition, int phase) {
            super(state, definition);
            this.phase = phase;
        }

        public int phase() {
            return phase;
        }
    }

    /** The last phase is met: the project is finished. */
    public static class Completed extends ProjectEvent {
        public Completed(ProjectState state, ProjectDefinition definition) {
            super(state, definition);
        }
    }
}
