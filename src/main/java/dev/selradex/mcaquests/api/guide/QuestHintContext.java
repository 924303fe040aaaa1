/*
 * Bundles one hint request with the objective's key, status, location state and fact lines.
 */
package dev.selradex.mcaquests.api.guide;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Immutable input for resolving a quest hint. */
public record QuestHintContext(
        HintQuestion question,
        ResourceLocation questId,
        String objectiveKey,
        GuideVerb verb,
        ExecutionStatus execution,
        LocationState location,
        List<Component> facts) {
    public QuestHintContext {
        // List.copyOf makes facts unmodifiable and throws NullPointerException for a null list or
        // a null fact.
        facts = List.copyOf(facts);
    }
}
