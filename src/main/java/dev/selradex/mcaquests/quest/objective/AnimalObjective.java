package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.quest.guidance.GuidanceKind;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.EntityTarget;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Breeding or taming animals of a type or tag; with {@code near}, only animals within
 * {@code radius} blocks of that place count, and guidance points there.
 */
interface AnimalObjective extends QuestObjective {

    EntityTarget animal();

    Optional<LocationAnchor> near();

    int radius();

    /** Whether this animal counts: the right kind, and near the place once it is known. */
    default boolean matches(ServerPlayer player, ActiveQuest active, Entity animal) {
        return animal().matches(animal) && (near().isEmpty() || near().get().area(player, active, radius())
                .map(area -> area.evaluatePoint(animal.m_9236_().m_46472_().m_135782_(), animal.m_20185_(),
                        animal.getY(), animal.m_20189_()).inside())
                .orElse(false));
    }

    @Override
    default Optional<Component> unofferableTarget() {
        return animal().unofferableReason();
    }

    @Override
    default Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                  ServerLevel level) {
        return animal().unavailableReason();
    }

    @Override
    default Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                              ServerLevel level) {
        return near().flatMap(anchor -> anchor.area(player, active, radius())
                .filter(area -> area.dimension().equals(level.m_46472_().m_135782_()))
                .map(area -> GuidanceTarget.ofPos(area.center(), level, GuidanceKind.LOCATION, anchor.describe(),
                        radius(), area.approximate())));
    }
}
