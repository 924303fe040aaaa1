/*
 * Defines an objective to come within a radius of an anchored location, done at most once
 * (required is 1). freezeBaseline runs first, binding the place and, if the player already stands
 * inside it, setting a journey-pending flag in the progress. Each tick then either clears that
 * flag once the player has left, or, with no flag, sets the count to 1 on arrival. So a player who
 * accepts on the spot must step outside the radius and come back before it counts.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/** Come within {@code radius} of the {@code location}; a player accepting there must leave first (the journey). */
public record ReachLocationObjective(LocationAnchor location, int radius) implements QuestObjective {

    /**
     * radius defaults to 8 blocks when omitted.
     */
    public static final Codec<ReachLocationObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            LocationAnchor.CODEC.fieldOf("location").forGetter(ReachLocationObjective::location),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "radius", 8).forGetter(ReachLocationObjective::radius))
            .apply(in, ReachLocationObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.REACH_LOCATION;
    }

    @Override
    public int required() {
        return 1;
    }

    /** Called by the progress engine on the player's tick: sets out, then arrives. True when changed. */
    public boolean tick(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress) {
        // An empty area means the location is not resolved for this copy yet, so the tick does
        // nothing rather than compare against an unknown place.
        if (isSatisfied(player, progress) || location.area(player, active, radius).isEmpty()) {
            return false;
        }
        boolean there = ObjectivePlaces.inside(location, radius, player, active, player);
        // Trace: accepted inside, so pending; while still inside, the flag stays true and the tick
        // returns false; on stepping out, the flag becomes false and the tick returns true; a
        // later tick inside sets count 1.
        if (ObjectiveSupport.journeyPending(progress)) {
            ObjectiveSupport.setJourneyPending(progress, there);
            return !there;
        }
        if (there) {
            progress.setCount(1);
        }
        return there;
    }

    /** Binds the place; a player already there starts with the journey pending. */
    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        ObjectivePlaces.bind(location, player, active, level);
        // The count check keeps a repeated freezeBaseline call, made when a binding is still
        // missing, from re-arming the journey on an objective already reached.
        if (progress.count() == 0 && ObjectivePlaces.inside(location, radius, player, active, player)) {
            ObjectiveSupport.setJourneyPending(progress, true);
        }
    }

    @Override
    public Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                             ServerLevel level) {
        // Points at the bound place and its radius; nothing is derived from the progress.
        return ObjectivePlaces.guidance(location, radius, player, active, level);
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.reach_location", location.describe());
    }

    @Override
    public Component describe(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // Unlike describe(), this names the place as bound for this player's copy.
        return Component.m_237110_("mcaquests.objective.reach_location", location.describe(player, active, level));
    }
}
