package dev.selradex.mcaquests.quest.situation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.situation.trigger.TownsteadNeedTrigger;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;

/**
 * A village situation as authored in a data pack: when a signal from a village matches its
 * trigger, the village's villagers offer its quest until a player completes it (SUCCESS) or, with
 * nobody holding it, {@code expiresTicks} pass (EXPIRED). It then rests {@code cooldownTicks} in
 * that village before it may open there again.
 */
public record SituationDefinition(ResourceLocation id, boolean enabled, SituationTrigger trigger, Offer offer,
                                  int cooldownTicks, int expiresTicks) {

    /** Every trigger type by id. */
    private static final Map<ResourceLocation, SituationTriggerType<?>> TRIGGERS =
            Map.of(TownsteadNeedTrigger.TYPE.id(), TownsteadNeedTrigger.TYPE);

    public static final Codec<SituationTrigger> TRIGGER_CODEC = ResourceLocation.f_135803_
            .comapFlatMap(SituationDefinition::triggerType, SituationTriggerType::id)
            .dispatch("type", SituationTrigger::type, SituationTriggerType::codec);

    public static final Codec<SituationDefinition> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "id", QuestDefinition.UNNAMED)
                    .forGetter(SituationDefinition::id),
            StrictCodecs.strictOptional(Codec.BOOL, "enabled", true).forGetter(SituationDefinition::enabled),
            TRIGGER_CODEC.fieldOf("trigger").forGetter(SituationDefinition::trigger),
            Offer.CODEC.fieldOf("offer").forGetter(SituationDefinition::offer),
            StrictCodecs.strictOptional(ExtraCodecs.f_144628_, "cooldown_ticks", 24000)
                    .forGetter(SituationDefinition::cooldownTicks),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "expires_ticks", 24000)
                    .forGetter(SituationDefinition::expiresTicks)
    ).apply(in, SituationDefinition::new));

    public SituationDefinition withId(ResourceLocation newId) {
        return new SituationDefinition(newId, enabled, trigger, offer, cooldownTicks, expiresTicks);
    }

    private static DataResult<SituationTriggerType<?>> triggerType(ResourceLocation id) {
        SituationTriggerType<?> type = TRIGGERS.get(id);
        return type != null ? DataResult.success(type)
                : DataResult.error(() -> "unknown situation trigger type '" + id + "'");
    }

    /** The quest the village offers, authored as a quest definition. */
    public record Offer(QuestDefinition quest) {

        public static final Codec<Offer> CODEC = QuestDefinition.CODEC.xmap(Offer::new, Offer::quest);

        /**
         * The offered quest under {@code id}. A situation recurs, so while it is enabled its quest
         * may be taken again each time; {@code category} replaces the authored one when given.
         */
        public QuestDefinition toQuestDefinition(ResourceLocation id, boolean enabled, Optional<String> category) {
            return new QuestDefinition(id, quest.title(), quest.description(), category.or(quest::category),
                    quest.professions(), quest.conditions(), quest.objectives(), quest.rewards(), quest.turnIn(),
                    enabled, quest.template(), quest.guidance());
        }
    }
}
