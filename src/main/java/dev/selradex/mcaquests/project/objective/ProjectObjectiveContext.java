package dev.selradex.mcaquests.project.objective;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.project.ProjectDefinition;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.project.state.SharedObjectiveProgress;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Everything an objective's player-facing prose may interpolate. Progress
 * wording reads {@link SharedObjectiveProgress}.
 */
public record ProjectObjectiveContext(
        @Nullable MinecraftServer server,
        @Nullable ServerLevel level,
        ProjectDefinition definition,
        @Nullable ProjectState state,
        int phaseIndex,
        int objectiveIndex,
        SharedObjectiveProgress progress,
        @Nullable ServerPlayer viewer) {

    /**
     * The anchored village's real name, or "this village" when unanchored or
     * the name cannot be found.
     */
    public Component villageName() {
        // Any missing piece falls back to the generic translated phrase, so wording still renders
        // without a level or project state.
        if (state == null || level == null || state.villageId().isEmpty()) {
            return Component.m_237115_("mcaquests.project.help.this_village");
        }
        // A found name is used as literal, untranslated text. The lookup can still miss for an
        // anchored id, and then the same generic phrase is used.
        return McaCompat.villageName(level, state.villageId().getAsInt())
                .map(Component::m_237113_)
                .orElseGet(() -> Component.m_237115_("mcaquests.project.help.this_village"));
    }

    /** True when there is no project state, or the state has a bound village. */
    public boolean villageBound() {
        // A null state counts as bound, so context built without project state is treated as
        // having a village rather than lacking one.
        return state == null || state.villageId().isPresent();
    }
}
