package dev.selradex.mcaquests.quest.reward;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** One thing a quest pays when it is handed in. Rewards are authored data read by their type's codec. */
public interface QuestReward {

    QuestRewardType<?> type();

    /**
     * Pays the reward to {@code player}.
     *
     * @param villager the villager the quest was handed in to; null for a self-completing quest
     */
    void grant(ServerPlayer player, @Nullable Entity villager);

    /** The reward as one line, e.g. "3 Emeralds". */
    Component describe();
}
