/*
 * Describes a trade-count objective and decides whether a given trade counts toward it. matches
 * uses the villager selector when one is set, checked through the objective's locked target.
 * Otherwise it compares the trader's profession. required() is the number of trades needed.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.LivingEntity;

/**
 * Trade {@code count} times: with the named {@code villager} when there is one, else with any
 * villager of the {@code profession}, else with anyone.
 */
public record TradeWithVillagerObjective(Optional<VillagerSelector> villager, Optional<ResourceLocation> profession,
                                         int count) implements QuestObjective {

    /**
     * villager and profession are both optional and independent here. When both are given, only
     * the villager is used, both for matching and in describe.
     */
    public static final Codec<TradeWithVillagerObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(VillagerSelector.CODEC, "villager").forGetter(TradeWithVillagerObjective::villager),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "profession").forGetter(TradeWithVillagerObjective::profession),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(TradeWithVillagerObjective::count))
            .apply(in, TradeWithVillagerObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TRADE_WITH_VILLAGER;
    }

    @Override
    public int required() {
        return count;
    }

    /** Whether a trader of this profession (null: none) fits; anyone fits when no profession is set. */
    public boolean matchesProfession(@Nullable ResourceLocation traderProfession) {
        // When a profession is set, a trader with no profession (null) never matches, because
        // equals(null) is false.
        return profession.map(wanted -> wanted.equals(traderProfession)).orElse(true);
    }

    /** Whether a trade with {@code trader} counts. */
    public boolean matches(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, LivingEntity trader) {
        // The selector check receives the progress, so a villager locked to this objective is
        // matched, not merely any villager that fits the selector.
        return villager.isPresent()
                ? ObjectiveSupport.matchesLocked(villager.get(), trader, player, active, progress, (ServerLevel) trader.m_9236_())
                : matchesProfession(McaCompat.getProfessionId(trader).orElse(null));
    }

    @Override
    public Component describe() {
        // The partner name follows the same precedence as matching: the villager, then the
        // profession, then "any".
        Component partner = villager.map(VillagerSelector::describe)
                .or(() -> profession.map(DisplayNames::name))
                .orElseGet(() -> Component.m_237115_("mcaquests.selector.any"));
        return Component.m_237110_("mcaquests.objective.trade_with_villager", count, partner);
    }
}
