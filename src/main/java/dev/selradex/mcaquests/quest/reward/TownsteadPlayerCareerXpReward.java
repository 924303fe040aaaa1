/*
 * Grants Townstead profession experience in one named career to the quest player, not to a
 * villager. The reward reports GIVER as its target, but resolveTarget hands back the player, and
 * apply passes the canonical career id and amount to the bridge. Whether it can be paid depends on
 * the common config switch, the "careers" system, the AWARD_PROFESSION_XP capability, and a
 * READ_CAREERS check that canApply adds to the inherited one.
 */
package dev.selradex.mcaquests.quest.reward;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadMutationResult;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.TownsteadCareers;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;

/** Grants profession experience to the player. */
public record TownsteadPlayerCareerXpReward(String career, int amount, boolean respectDailyCap)
        implements TownsteadReward {

    /**
     * The career is read as a raw string and only made canonical when applied; respect_daily_cap
     * defaults to true.
     */
    public static final Codec<TownsteadPlayerCareerXpReward> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("career").forGetter(TownsteadPlayerCareerXpReward::career),
            ExtraCodecs.f_144629_.fieldOf("amount").forGetter(TownsteadPlayerCareerXpReward::amount),
            StrictCodecs.strictOptional(Codec.BOOL, "respect_daily_cap", true)
                    .forGetter(TownsteadPlayerCareerXpReward::respectDailyCap)
    ).apply(instance, TownsteadPlayerCareerXpReward::new));

    @Override
    public QuestRewardType<?> type() {
        return RewardTypes.TOWNSTEAD_PLAYER_CAREER_XP;
    }

    @Override
    public TownsteadTarget target() {
        return TownsteadTarget.GIVER;
    }

    @Override
    public TownsteadCapability capability() {
        return TownsteadCapability.AWARD_PROFESSION_XP;
    }

    @Override
    public boolean enabledByConfig() {
        return McaQuestsConfig.COMMON.townsteadProfessionXpRewardsEnabled.get();
    }

    @Override
    public Set<String> requiredSystems() {
        return Set.of("careers");
    }

    @Override
    public Optional<Entity> resolveTarget(ServerPlayer player, @Nullable Entity villager) {
        // The player is returned even when a villager is given, and also when it is null.
        return Optional.of(player);
    }

    @Override
    public boolean canApply(ServerPlayer player, @Nullable Entity villager) {
        // The bridge is only asked about READ_CAREERS once the inherited check has passed.
        return TownsteadReward.super.canApply(player, villager)
                && TownsteadBridge.Holder.get().has(TownsteadCapability.READ_CAREERS);
    }

    @Override
    public TownsteadMutationResult apply(ServerPlayer player, Entity subject) {
        // A quest can skip the daily cap only when the config allows uncapped profession XP.
        boolean respectCap = respectDailyCap
                || !McaQuestsConfig.COMMON.townsteadAllowUncappedProfessionXp.get();
        // The bridge's result is returned unchanged as this reward's outcome.
        return TownsteadBridge.Holder.get()
                .awardPlayerCareerXp(player, TownsteadCareers.canonical(career), amount, respectCap);
    }

    @Override
    public Component describe() {
        // The career name is built from the career string as written, and the availability wrapper
        // is added around it.
        return describeWithAvailability(Component.m_237110_("mcaquests.reward.townstead_player_career_xp",
                amount, TownsteadCareers.name(career)));
    }
}
