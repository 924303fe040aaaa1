package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A quest objective read from Townstead. It can only make progress while the bridge is bound,
 * grants every capability it declares, and the world has none of its systems or needs switched off.
 */
public interface TownsteadObjective extends QuestObjective {

    /** The exact consent grants this objective requires. */
    Set<TownsteadCapability> requiredCapabilities();

    /** Townstead systems this objective needs. */
    default Set<String> requiredSystems() {
        return Set.of();
    }

    /** Townstead need ids this objective needs. */
    default Set<String> requiredNeeds() {
        return Set.of();
    }

    /** The first switched-off system or need among those above, if any. */
    default Optional<TownsteadFeatureAvailability.Blocker> featureBlocker() {
        return TownsteadFeatureAvailability.blocker(requiredSystems(), requiredNeeds());
    }

    /** The one villager this objective is about, if it has one. */
    default Optional<Entity> townsteadSubject(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                              ServerLevel level) {
        return Optional.empty();
    }

    /** Townstead missing or not granting a declared read withholds the quest from offers. */
    @Override
    default Optional<Component> unofferableReason(QuestContext context) {
        return missing();
    }

    /** Townstead missing or not granting a declared read comes first, then a switched-off feature. */
    @Override
    default Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                  ServerLevel level) {
        return missing().or(() -> featureBlocker().map(TownsteadFeatureAvailability.Blocker::reason));
    }

    private Optional<Component> missing() {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        return bridge.isAvailable() && requiredCapabilities().stream().allMatch(bridge::has) ? Optional.empty()
                : Optional.of(Component.m_237115_("mcaquests.objective.townstead.unavailable"));
    }
}
