/*
 * Counts finding a relative of the quest giver who is bound at a distance and reached later.
 * bindDistance hands minDistance to the VillagerObjective binding, and the doc comment says it
 * keeps the bound relative at least that far from the giver. tick then checks on each player tick
 * whether that bound target is within discoverRadius of the player, and completes on the first
 * hit.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * Find the giver's missing relative: one at least {@code min_distance} blocks from the giver is
 * bound when the quest starts; coming within {@code discover_radius} of them counts.
 */
public record FindMissingRelativeObjective(VillagerSelector relative, int minDistance, int discoverRadius)
        implements VillagerObjective {

    /**
     * With no relative key, the selector is RELATIVE mode with an empty second part. min_distance
     * defaults to 64 and discover_radius to 8, and the two are read with different integer codecs.
     */
    public static final Codec<FindMissingRelativeObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(VillagerSelector.CODEC, "relative",
                    new VillagerSelector(VillagerSelector.Mode.RELATIVE, Optional.empty()))
                    .forGetter(FindMissingRelativeObjective::relative),
            StrictCodecs.strictOptional(ExtraCodecs.f_144628_, "min_distance", 64)
                    .forGetter(FindMissingRelativeObjective::minDistance),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "discover_radius", 8)
                    .forGetter(FindMissingRelativeObjective::discoverRadius))
            .apply(in, FindMissingRelativeObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.FIND_MISSING_RELATIVE;
    }

    @Override
    public VillagerSelector targetSelector() {
        return relative;
    }

    @Override
    public int required() {
        return 1;
    }

    @Override
    public double bindDistance() {
        // The int minDistance is widened to the double the binding expects, 64 blocks by default.
        return minDistance;
    }

    /** Called by the progress engine on the player's tick: counts the relative once found. True when counted. */
    public boolean tick(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // No relative found, or one beyond discoverRadius (8 by default), leaves the Optional
        // empty and returns false. setCount(1) rather than add means the count never passes the
        // required 1.
        if (isSatisfied(player, progress) || highlightTarget(player, active, progress, level)
                .filter(found -> ObjectiveSupport.withinRadius(found, player, discoverRadius)).isEmpty()) {
            return false;
        }
        progress.setCount(1);
        return true;
    }

    @Override
    public Component describe(Component who) {
        return Component.m_237110_("mcaquests.objective.find_missing_relative", who);
    }
}
