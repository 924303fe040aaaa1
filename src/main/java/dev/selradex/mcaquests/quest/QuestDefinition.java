package dev.selradex.mcaquests.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.condition.ConditionTypes;
import dev.selradex.mcaquests.quest.condition.QuestCondition;
import dev.selradex.mcaquests.quest.guidance.GuidanceMeta;
import dev.selradex.mcaquests.quest.objective.ObjectiveTypes;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.reward.QuestReward;
import dev.selradex.mcaquests.quest.reward.RewardTypes;
import dev.selradex.mcaquests.quest.template.PlaceholderResolver;
import dev.selradex.mcaquests.quest.template.TemplateSpec;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A quest as authored in a data pack: its text, who offers it, when, what it asks, what it pays and
 * who takes it back.
 *
 * @param id          the quest's id; set from the file it was read from
 * @param category    a free grouping name ("errand", "hunt"), used to pick policies
 * @param professions the professions of the villagers who offer it; any villager when empty
 * @param conditions  all must hold for the quest to be offered
 * @param turnIn      who takes the finished quest back
 * @param repeatable  whether it may be taken again after it was completed
 * @param template    values chosen per accepted copy, and the objectives written with them
 * @param guidance    authored guidance; absent when none was given or it did not parse
 */
public record QuestDefinition(
        ResourceLocation id,
        QuestText title,
        QuestText description,
        Optional<String> category,
        List<ResourceLocation> professions,
        List<QuestCondition> conditions,
        List<QuestObjective> objectives,
        List<QuestReward> rewards,
        TurnIn turnIn,
        boolean repeatable,
        Optional<TemplateSpec> template,
        Optional<GuidanceMeta> guidance) {

    /** The id of a definition read without one, until its file's id is set. */
    public static final ResourceLocation UNNAMED = new ResourceLocation("mcaquests", "unnamed");

    /**
     * Who takes a finished quest back.
     *
     * @param professions the accepted professions of {@link TurnInMode#SPECIFIED_PROFESSION}
     */
    public record TurnIn(TurnInMode mode, List<ResourceLocation> professions) {

        /** Back to the villager who gave it. */
        public static final TurnIn ORIGINAL_GIVER = new TurnIn(TurnInMode.ORIGINAL_GIVER, List.of());

        public static final Codec<TurnIn> CODEC = RecordCodecBuilder.<TurnIn>create(in -> in.group(
                        StrictCodecs.strictOptional(TurnInMode.CODEC, "mode", TurnInMode.ORIGINAL_GIVER)
                                .forGetter(TurnIn::mode),
                        StrictCodecs.strictOptional(ResourceLocation.f_135803_.listOf(), "professions", List.of())
                                .forGetter(TurnIn::professions))
                .apply(in, TurnIn::new))
                .flatXmap(TurnIn::validate, TurnIn::validate);

        public TurnIn {
            professions = List.copyOf(professions);
        }

        private static DataResult<TurnIn> validate(TurnIn turnIn) {
            if (turnIn.mode() == TurnInMode.SPECIFIED_PROFESSION && turnIn.professions().isEmpty()) {
                return DataResult.error(() -> "turn_in mode 'specified_profession' needs at least one profession");
            }
            return DataResult.success(turnIn);
        }
    }

    public static final Codec<QuestDefinition> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "id", UNNAMED).forGetter(QuestDefinition::id),
            QuestText.CODEC.fieldOf("title").forGetter(QuestDefinition::title),
            StrictCodecs.strictOptional(QuestText.CODEC, "description", QuestText.literal(""))
                    .forGetter(QuestDefinition::description),
            StrictCodecs.strictOptional(Codec.STRING, "category").forGetter(QuestDefinition::category),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_.listOf(), "professions", List.of())
                    .forGetter(QuestDefinition::professions),
            StrictCodecs.strictOptional(ConditionTypes.CODEC.listOf(), "conditions", List.of())
                    .forGetter(QuestDefinition::conditions),
            StrictCodecs.strictOptional(ObjectiveTypes.CODEC.listOf(), "objectives", List.of())
                    .forGetter(QuestDefinition::objectives),
            StrictCodecs.strictOptional(RewardTypes.CODEC.listOf(), "rewards", List.of())
                    .forGetter(QuestDefinition::rewards),
            StrictCodecs.strictOptional(TurnIn.CODEC, "turn_in", TurnIn.ORIGINAL_GIVER)
                    .forGetter(QuestDefinition::turnIn),
            StrictCodecs.strictOptional(Codec.BOOL, "repeatable", false).forGetter(QuestDefinition::repeatable),
            StrictCodecs.strictOptional(TemplateSpec.CODEC, "template").forGetter(QuestDefinition::template),
            GuidanceMeta.lenientField("guidance").forGetter(QuestDefinition::guidance)
    ).apply(in, QuestDefinition::new));

    public QuestDefinition {
        professions = List.copyOf(professions);
        conditions = List.copyOf(conditions);
        objectives = List.copyOf(objectives);
        rewards = List.copyOf(rewards);
    }

    /** The same quest under the id of the file it was read from. */
    public QuestDefinition withId(ResourceLocation newId) {
        return new QuestDefinition(newId, title, description, category, professions, conditions, objectives,
                rewards, turnIn, repeatable, template, guidance);
    }

    /** The same quest with other guidance, or none. */
    public QuestDefinition withGuidance(Optional<GuidanceMeta> newGuidance) {
        return new QuestDefinition(id, title, description, category, professions, conditions, objectives,
                rewards, turnIn, repeatable, template, newGuidance);
    }

    /** The same quest asking other objectives, as a template writes them for one copy. */
    public QuestDefinition withObjectives(List<QuestObjective> newObjectives) {
        return new QuestDefinition(id, title, description, category, professions, conditions, newObjectives,
                rewards, turnIn, repeatable, template, guidance);
    }

    /** The guidance in effect: the authored block, or {@link GuidanceMeta#NONE}. */
    public GuidanceMeta guidanceMeta() {
        return guidance.orElse(GuidanceMeta.NONE);
    }

    public Component title(PlaceholderResolver resolver) {
        return title.resolve(resolver);
    }

    public Component description(PlaceholderResolver resolver) {
        return description.resolve(resolver);
    }
}
