package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;

import java.util.Optional;

import net.minecraft.network.chat.Component;

/** Complete one FTB Quests quest, named by its id ({@code quest}) and shown by {@code title} when given. */
public record FtbqCompleteQuestObjective(String quest, Optional<String> title) implements QuestObjective {

    public static final Codec<FtbqCompleteQuestObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            Codec.STRING.fieldOf("quest").forGetter(FtbqCompleteQuestObjective::quest),
            StrictCodecs.strictOptional(Codec.STRING, "title").forGetter(FtbqCompleteQuestObjective::title))
            .apply(in, FtbqCompleteQuestObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.FTBQ_COMPLETE_QUEST;
    }

    @Override
    public int required() {
        return 1;
    }

    /** Whether the completed FTB quest is this one; ids are compared ignoring case. */
    public boolean matches(String completedQuest) {
        return quest.equalsIgnoreCase(completedQuest);
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.ftbq_complete_quest", title.orElse(quest));
    }
}
