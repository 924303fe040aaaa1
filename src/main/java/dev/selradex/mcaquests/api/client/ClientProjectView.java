/*
 * Client-facing snapshot of a shared project with its phase, scope, optional pause reason and
 * per-objective progress lines.
 */
package dev.selradex.mcaquests.api.client;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record ClientProjectView(
        String instanceKey,
        ResourceLocation projectId,
        Component title,
        Component phaseLabel,
        Component scopeLabel,
        Optional<Component> pausedReason,
        List<Line> objectives) {
    /**
     * A null pause reason becomes empty; the objective list is copied into an unmodifiable list,
     * and List.copyOf throws on a null list or element.
     */
    public ClientProjectView {
        pausedReason = pausedReason == null ? Optional.empty() : pausedReason;
        objectives = List.copyOf(objectives);
    }

    public record Line(Component label, int current, int required, int yourContribution, String status) {
    }
}
