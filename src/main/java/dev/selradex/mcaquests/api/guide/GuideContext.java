package dev.selradex.mcaquests.api.guide;

import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.state.ActiveQuest;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side inputs available to guide providers.
 *
 * @param player     receiving player
 * @param level      level of the player
 * @param active     active quest state
 * @param definition quest definition matching {@code active}
 * @param index      zero-based objective index represented by {@code objective}
 * @param objective  objective being guided
 * @param progress   progress of the player on the objective
 * @param detail     whether the guide is built for a detail view
 */
public record GuideContext(
        ServerPlayer player,
        ServerLevel level,
        ActiveQuest active,
        QuestDefinition definition,
        int index,
        QuestObjective objective,
        ObjectiveProgress progress,
        boolean detail) {}
