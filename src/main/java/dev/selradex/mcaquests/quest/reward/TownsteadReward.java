package dev.selradex.mcaquests.quest.reward;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.compat.TownsteadMutationResult;
import dev.selradex.mcaquests.compat.TownsteadTarget;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A reward that Townstead carries out. It is granted only when the config allows it, the bridge
 * has its capability and its systems are switched on; otherwise it is skipped and says why.
 */
public interface TownsteadReward extends QuestReward {

    TownsteadTarget target();

    TownsteadCapability capability();

    boolean enabledByConfig();

    default Set<String> requiredSystems() {
        return Set.of();
    }

    Optional<Entity> resolveTarget(ServerPlayer player, @Nullable Entity villager);

    default boolean canApply(ServerPlayer player, @Nullable Entity villager) {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        return enabledByConfig() && bridge.isAvailable() && bridge.has(capability())
                && TownsteadFeatureAvailability.blocker(requiredSystems(), Set.of()).isEmpty();
    }

    TownsteadMutationResult apply(ServerPlayer player, Entity subject);

    @Override
    default void grant(ServerPlayer player, @Nullable Entity villager) {
        Optional<Entity> subject = resolveTarget(player, villager);
        if (!canApply(player, villager) || subject.isEmpty()) {
            McaQuests.LOGGER.info("[MCA: Quests] Skipped Townstead reward {}: Townstead cannot apply it now", type().id());
            return;
        }
        TownsteadMutationResult result = apply(player, subject.get());
        if (result != TownsteadMutationResult.APPLIED) {
            McaQuests.LOGGER.info("[MCA: Quests] Townstead reward {} was not applied: {}", type().id(), result);
        }
    }

    /** The description, with a note when Townstead cannot apply the reward in this world. */
    default Component describeWithAvailability(Component description) {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        if (enabledByConfig() && bridge.isAvailable() && bridge.has(capability())) {
            return description;
        }
        return Component.m_237110_("mcaquests.reward.townstead.unavailable", description);
    }
}
