/*
 * Counts kills of hostile creatures that match a threat target and stood inside an area around a
 * location anchor. The radius is 32 when absent. preview settles the outcome of a kill without
 * changing anything, and creditKill goes through it, so the outcome shown and the credit given
 * cannot disagree. freezeBaseline binds the anchor through ObjectivePlaces. Judging and guidance
 * then go through ObjectivePlaces with the same anchor and radius.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.EntityTarget;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.LivingEntity;

/** Defeat {@code count} hostile creatures of the {@code threat} within {@code radius} of the {@code location}. */
public record DefendLocationObjective(EntityTarget threat, LocationAnchor location, int radius, int count)
        implements QuestObjective, AreaObjective {

    /**
     * Count is required, while radius falls back to 32 when omitted.
     */
    public static final Codec<DefendLocationObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            EntityTarget.CODEC.fieldOf("threat").forGetter(DefendLocationObjective::threat),
            LocationAnchor.CODEC.fieldOf("location").forGetter(DefendLocationObjective::location),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "radius", 32).forGetter(DefendLocationObjective::radius),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(DefendLocationObjective::count))
            .apply(in, DefendLocationObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.DEFEND_LOCATION;
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public Component workLine() {
        return Component.m_237110_("mcaquests.objective.defend_location.work", threat.describe());
    }

    /** What defeating {@code foe} where it stands would earn, without counting it. */
    public WorkOutcome preview(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, LivingEntity foe) {
        // Once the objective is done, further kills report SATISFIED before any check on the foe,
        // so they add nothing.
        if (isSatisfied(player, progress)) {
            return WorkOutcome.SATISFIED;
        }
        // Both tests must pass. A matching creature that is not hostile, or a hostile creature of
        // another kind, is reported as WRONG_MATERIAL.
        if (!ObjectiveSupport.isHostile(foe) || !threat.matches(foe)) {
            return WorkOutcome.WRONG_MATERIAL;
        }
        // The point tested is the foe's own dimension and coordinates, not the player's. A kill
        // made from outside the area therefore still counts when the foe stood inside it.
        // ObjectivePlaces.judge turns the area's verdict into the outcome.
        return ObjectivePlaces.judge(this, player, active, area -> area.evaluatePoint(ObjectivePlaces.dimensionOf(foe),
                foe.m_20185_(), foe.m_20182_().y, foe.m_20189_()));
    }

    /** Called by the progress engine when the player defeats a creature; the outcome says why it did not count. */
    public WorkOutcome creditKill(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, LivingEntity foe) {
        WorkOutcome outcome = preview(player, active, progress, foe);
        // Only a credited outcome adds progress, one per kill. Every other outcome is handed back
        // unchanged so the caller can tell the player why.
        if (outcome.credited()) {
            progress.add(1);
        }
        return outcome;
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        ObjectivePlaces.bind(location, player, active, level);
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return threat.unofferableReason();
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                 ServerLevel level) {
        // Only the threat is checked here. The location plays no part in whether the objective is
        // available.
        return threat.unavailableReason();
    }

    @Override
    public Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                             ServerLevel level) {
        // The same anchor and radius used for judging kills drive the guidance.
        return ObjectivePlaces.guidance(location, radius, player, active, level);
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.defend_location", count, threat.describe(),
                location.describe());
    }
}
