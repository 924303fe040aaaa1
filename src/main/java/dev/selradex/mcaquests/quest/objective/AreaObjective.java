package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.target.FrozenLocation;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.quest.target.ObjectiveArea;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * An objective tied to a bounded zone: its centre is resolved from
 * {@link #location()}, its size is {@link #radius()} blocks, and
 * {@link #rules} states the zone to the player in numbers. While the location
 * is not bound, the rules only say why and describe no zone.
 */
public interface AreaObjective {

    /** How the zone's centre is resolved. */
    LocationAnchor location();

    /** The zone's radius, blocks. */
    int radius();

    /** What the player does there, e.g. "your refuge". */
    Component workLine();

    /**
     * Whether the work is <em>placing</em> blocks rather than being
     * <em>present</em> around the zone (a defense, a guard).
     */
    default boolean placesBlocks() {
        return false;
    }

    /** The zone resolved from the location, if there is one. */
    default Optional<ObjectiveArea> area(ServerPlayer player, ActiveQuest active) {
        return location().area(player, active, radius());
    }

    /**
     * The zone as display lines: the work and its radius, then a note when the
     * area is approximate, then the zone's dimension when the player is in
     * another one.
     */
    default List<Component> rules(ServerPlayer player, ActiveQuest active) {
        List<Component> lines = new ArrayList<>();
        LocationAnchor.Binding binding = location().binding(player, active);
        // With no bound place, the rules are a single line naming the work and the villager, keyed
        // by why there is no place.
        if (!binding.isBound()) {
            String key = switch (binding.status()) {
                case PENDING -> "mcaquests.rule.destination.searching";
                case UNBOUND -> "mcaquests.rule.destination.unbound";
                case NOT_FOUND -> "mcaquests.rule.destination.not_found";
                // Any status other than the three named ones falls back to the generic
                // "unavailable" line.
                default -> "mcaquests.rule.destination.unavailable";
            };
            lines.add(Component.m_237110_(key, new Object[]{workLine(), active.villagerName()}));
            return lines; // no bound place, so no zone to describe
        }
        FrozenLocation where = binding.location().get();
        // The zone's metric is chosen from the location type, and it decides which wording the
        // player gets.
        ObjectiveArea zone = ObjectiveArea.of(location().type(), where, radius());
        // Any objective that does not place blocks uses the "defend" wording, including one where
        // the player is only present.
        String verb = placesBlocks() ? "place" : "defend";
        if (zone.metric() == ObjectiveArea.Metric.HORIZONTAL) {
            lines.add(Component.m_237110_(
                    "mcaquests.rule.area.horizontal." + verb, new Object[]{workLine(), radius()}));
        } else {
            // Only the sphere wording also names the location.
            lines.add(Component.m_237110_(
                    "mcaquests.rule.area.sphere." + verb,
                    new Object[]{workLine(), radius(), location().describe()}));
        }
        if (zone.approximate()) {
            lines.add(Component.m_237115_("mcaquests.rule.area.approximate"));
        }
        // The dimension line appears only when the player's current level differs from the zone's
        // dimension, so it tells them where to go.
        if (!player.m_9236_().m_46472_().m_135782_().equals(zone.dimension())) {
            lines.add(Component.m_237110_("mcaquests.rule.area.dimension",
                    new Object[]{DisplayNames.name(zone.dimension())}));
        }
        return lines;
    }
}
