package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.SourceHint;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * An objective counted against a kind of item, block or creature, with an optional hint where to
 * find it: guidance points at the source, and a kind that is an empty tag blocks progress.
 */
interface SourcedObjective extends QuestObjective {

    Optional<SourceHint> source();

    /** Why nothing can count, e.g. the kind is a tag with no entries. */
    default Optional<Component> targetUnavailable() {
        return Optional.empty();
    }

    @Override
    default Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                  ServerLevel level) {
        return targetUnavailable();
    }

    @Override
    default Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                              ServerLevel level) {
        return source().flatMap(hint -> hint.guidance(player, active, progress, level));
    }
}
