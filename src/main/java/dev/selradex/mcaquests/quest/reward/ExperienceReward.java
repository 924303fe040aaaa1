/*
 * A quest reward that adds a fixed number of experience points to the player who hands the quest
 * in; it is read from data by its codec and registered in RewardTypes as the experience type.
 */
package dev.selradex.mcaquests.quest.reward;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Experience points added to the player. */
public record ExperienceReward(int amount) implements QuestReward {

    /**
     * Authored amounts outside 1 to 1,000,000 fail to decode, so grant never receives zero or a
     * negative value.
     */
    public static final Codec<ExperienceReward> CODEC = RecordCodecBuilder.create(in -> in.group(
            Codec.intRange(1, 1_000_000).fieldOf("amount").forGetter(ExperienceReward::amount)
    ).apply(in, ExperienceReward::new));

    @Override
    public QuestRewardType<?> type() {
        return RewardTypes.EXPERIENCE;
    }

    @Override
    public void grant(ServerPlayer player, @Nullable Entity villager) {
        player.giveExperiencePoints(amount);
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.reward.experience", new Object[]{amount});
    }
}
