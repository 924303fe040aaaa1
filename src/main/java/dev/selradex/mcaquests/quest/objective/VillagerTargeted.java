package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** An objective about one villager: escorted, protected, defended, healed, cured or found. */
public interface VillagerTargeted {

    /** Which villager the objective is about. */
    VillagerSelector targetSelector();

    /**
     * The villager itself when it is loaded and alive in {@code level}: the bound one once bound,
     * else the giver for a self selector.
     */
    default Optional<LivingEntity> highlightTarget(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                   ServerLevel level) {
        return ObjectiveSupport.lockedTarget(targetSelector(), active, progress, level);
    }
}
