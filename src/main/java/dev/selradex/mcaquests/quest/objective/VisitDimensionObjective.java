/*
 * Completes once the player is found in the named dimension, comparing the dimension id of the
 * player's current level on each call from the progress engine.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;

import dev.selradex.mcaquests.quest.DisplayNames;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Travel to the {@code dimension}. */
public record VisitDimensionObjective(ResourceLocation dimension) implements QuestObjective {

    public static final Codec<VisitDimensionObjective> CODEC = ResourceLocation.f_135803_.fieldOf("dimension")
            .xmap(VisitDimensionObjective::new, VisitDimensionObjective::dimension).codec();

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.VISIT_DIMENSION;
    }

    @Override
    public int required() {
        return 1;
    }

    /** Called by the progress engine on the player's tick or dimension change: counts being there. True when counted. */
    public boolean tick(ServerPlayer player, ObjectiveProgress progress) {
        // Once satisfied, the function returns false, so later visits report no new progress.
        if (isSatisfied(player, progress) || !dimension.equals(ObjectivePlaces.dimensionOf(player))) {
            return false;
        }
        // The count is set rather than added, so repeated ticks in the dimension never push it
        // past the required 1.
        progress.setCount(1);
        return true;
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.visit_dimension", DisplayNames.name(dimension));
    }
}
