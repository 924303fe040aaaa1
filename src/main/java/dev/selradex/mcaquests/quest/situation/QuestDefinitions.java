package dev.selradex.mcaquests.quest.situation;

import dev.selradex.mcaquests.data.QuestRegistry;
import dev.selradex.mcaquests.quest.QuestDefinition;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Looks a quest id up among the data-pack quests, then among the quests situations offer. */
public final class QuestDefinitions {

    private QuestDefinitions() {
    }

    public static Optional<QuestDefinition> resolve(ResourceLocation id) {
        return QuestRegistry.get(id).or(() -> SituationRegistry.quest(id));
    }
}
