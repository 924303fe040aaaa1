package dev.selradex.mcaquests.quest.target;

import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Finds the villager a Townstead objective is about, in the given level. */
public final class TownsteadTargetResolver {

    private TownsteadTargetResolver() {}

    /**
     * The villager bound to the progress when one is, otherwise the quest giver (who also takes the hand-in);
     * empty for VILLAGE_ANY or when that villager is not loaded here.
     */
    public static Optional<Entity> resolveForObjective(TownsteadTarget target, ServerPlayer player, ActiveQuest active,
                                                       ObjectiveProgress progress, ServerLevel level) {
        if (target == TownsteadTarget.VILLAGE_ANY) return Optional.empty();
        UUID id = target == TownsteadTarget.BOUND && progress.targetUuid() != null
                ? progress.targetUuid() : active.villagerUuid();
        return id == null ? Optional.empty() : Optional.ofNullable(level.m_8791_(id));
    }
}
