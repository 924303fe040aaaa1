package dev.selradex.mcaquests.quest.townstead;

import dev.selradex.mcaquests.compat.TownsteadHangoutVisitView;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * A Townstead occurrence as the quest matcher sees it. The set of kinds is closed.
 */
public sealed interface TownsteadEventFact
        permits TownsteadEventFact.Work, TownsteadEventFact.Hangout, TownsteadEventFact.Conversation {

    /** The dimension the fact was observed in. */
    ResourceLocation dimension();

    /**
     * A piece of work done by a villager.
     *
     * @param verb   the kind of work performed
     * @param object the thing worked on, if any
     */
    record Work(
            UUID worker,
            @Nullable Entity entity,
            ResourceLocation dimension,
            OptionalInt homeVillage,
            String careerId,
            String verb,
            Optional<ResourceLocation> object
    ) implements TownsteadEventFact {}

    /**
     * A hangout visit by a villager and whether it succeeded.
     */
    record Hangout(
            UUID visitor,
            @Nullable Entity entity,
            ResourceLocation dimension,
            OptionalInt homeVillage,
            TownsteadHangoutVisitView visit,
            boolean success
    ) implements TownsteadEventFact {}

    /**
     * A conversation between two villagers, with its topic and outcome.
     */
    record Conversation(
            UUID initiator,
            UUID responder,
            ResourceLocation dimension,
            OptionalInt initiatorVillage,
            OptionalInt responderVillage,
            ResourceLocation topic,
            String outcome
    ) implements TownsteadEventFact {

        /**
         * True when the given villager is either party, so a matcher can accept a conversation
         * from either side. Because the interface is sealed over Work, Hangout and Conversation, a
         * pattern switch can list all three without a default branch.
         */
        public boolean involves(UUID villager) {
            return initiator.equals(villager) || responder.equals(villager);
        }
    }
}
