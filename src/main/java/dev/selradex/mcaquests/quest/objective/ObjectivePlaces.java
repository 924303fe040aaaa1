package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.quest.guidance.GuidanceKind;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.FrozenLocation;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.quest.target.ObjectiveArea;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** What the place objectives share: binding the place, judging where work happened, pointing there. */
final class ObjectivePlaces {

    private ObjectivePlaces() {
    }

    /** Chooses and keeps a freezing anchor's place, as seen from the giver when it is loaded here. */
    static void bind(LocationAnchor anchor, ServerPlayer player, ActiveQuest active, ServerLevel level) {
        Entity giver = level.m_8791_(active.villagerUuid());
        if (giver != null) {
            anchor.freeze(player, active, giver, level);
        }
    }

    /** The zone around the bound place, drawn flat for a village. */
    static Optional<GuidanceTarget> guidance(LocationAnchor anchor, int radius, ServerPlayer player, ActiveQuest active,
                                             ServerLevel level) {
        return anchor.area(player, active, radius).map(area -> {
            GuidanceTarget target = GuidanceTarget.ofPos(area.center(), levelKey(area.dimension()),
                    area.provenance() == FrozenLocation.Provenance.VILLAGE_CENTER ? GuidanceKind.VILLAGE
                            : GuidanceKind.LOCATION,
                    anchor.describe(player, active, level), radius, area.approximate());
            return area.metric() == ObjectiveArea.Metric.HORIZONTAL ? target.asHorizontal(area.center()) : target;
        });
    }

    /** Whether the entity stands inside the zone around the bound place; false while unbound. */
    static boolean inside(LocationAnchor anchor, int radius, ServerPlayer player, ActiveQuest active, Entity entity) {
        return anchor.area(player, active, radius).map(area -> area.evaluatePoint(dimensionOf(entity),
                entity.m_20185_(), entity.m_20182_().y, entity.m_20189_()).inside()).orElse(false);
    }

    /** Work at a spot of an area objective: refused while the place is not bound, else by where the spot lies. */
    static WorkOutcome judge(AreaObjective objective, ServerPlayer player, ActiveQuest active,
                             Function<ObjectiveArea, ObjectiveArea.Evaluation> where) {
        LocationAnchor.Binding binding = objective.location().binding(player, active);
        if (!binding.isBound()) {
            return WorkOutcome.refused(binding.status() == LocationAnchor.Binding.Status.PENDING
                    || binding.status() == LocationAnchor.Binding.Status.UNBOUND
                    ? WorkOutcome.Reason.DESTINATION_PENDING : WorkOutcome.Reason.DESTINATION_UNAVAILABLE);
        }
        ObjectiveArea.Evaluation spot = where.apply(
                ObjectiveArea.of(objective.location().type(), binding.location().get(), objective.radius()));
        return switch (spot.verdict()) {
            case INSIDE -> WorkOutcome.CREDITED;
            case OUTSIDE -> WorkOutcome.outside(spot.blocksOutside());
            case WRONG_DIMENSION -> WorkOutcome.refused(WorkOutcome.Reason.WRONG_DIMENSION);
        };
    }

    static ResourceLocation dimensionOf(Entity entity) {
        return entity.m_9236_().m_46472_().m_135782_();
    }

    static ResourceKey<Level> levelKey(ResourceLocation dimension) {
        return ResourceKey.m_135785_(Registries.f_256858_, dimension);
    }
}
