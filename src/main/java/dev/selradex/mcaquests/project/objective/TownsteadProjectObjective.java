package dev.selradex.mcaquests.project.objective;

import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.project.state.ProjectState;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Objectives that can only exist where a Townstead settlement exists.
 *
 * <p>{@link #isAvailable} requires the project to have a village
 * ({@code state.villageId()}), the bridge to be available, every declared
 * capability to be granted by the bridge, and no feature blocker to apply.
 */
public interface TownsteadProjectObjective extends PollingProjectObjective {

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

    /** Feature-specific Townstead blocker, if one applies. */
    default Optional<TownsteadFeatureAvailability.Blocker> featureBlocker() {
        // This is built from requiredSystems and requiredNeeds, so overriding those changes
        // blocking without overriding this method.
        return TownsteadFeatureAvailability.blocker(requiredSystems(), requiredNeeds());
    }

    @Override
    default boolean isAvailable(ServerLevel level, ProjectState state) {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        // Checked first: with no anchored village or no available bridge, nothing can be read,
        // whatever consent is granted.
        if (state.villageId().isEmpty() || !bridge.isAvailable()) {
            return false;
        }
        // Every declared grant must be present. An empty capability set passes this loop.
        for (TownsteadCapability cap : requiredCapabilities()) {
            if (!bridge.has(cap)) {
                return false;
            }
        }
        // Blockers are checked last. blockerLines shows the reason of this same blocker to the
        // player.
        return featureBlocker().isEmpty();
    }

    default List<Component> blockerLines() {
        return featureBlocker().map(blocker -> List.<Component>of(blocker.reason())).orElse(List.of());
    }
}
