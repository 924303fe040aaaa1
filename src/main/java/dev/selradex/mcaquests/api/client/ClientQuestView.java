/*
 * Client-facing snapshot of one active quest: giver, state, optional suspension reason and
 * deadline, help lines, objective views and rewards.
 */
package dev.selradex.mcaquests.api.client;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record ClientQuestView(
        String instanceKey,
        ResourceLocation questId,
        UUID giver,
        Component title,
        Component description,
        Component giverName,
        Component chainLabel,
        State state,
        Optional<Component> suspensionReason,
        OptionalLong deadlineGameTime,
        List<Component> help,
        List<ClientObjectiveView> objectives,
        List<Component> rewards,
        boolean tracked) {
    /**
     * Null optionals become empty, and each list is copied into an unmodifiable list so later
     * changes to the source lists don't show through; List.copyOf throws on null lists or
     * elements.
     */
    public ClientQuestView {
        suspensionReason = suspensionReason == null ? Optional.empty() : suspensionReason;
        deadlineGameTime = deadlineGameTime == null ? OptionalLong.empty() : deadlineGameTime;
        help = List.copyOf(help);
        objectives = List.copyOf(objectives);
        rewards = List.copyOf(rewards);
    }

    public enum State { READY, ACTIVE, SUSPENDED, TARGET_LOST }
}
