package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bring a villager to {@code destination}, leading them ({@code lead}) or following. The escort
 * starts when the player comes within {@code wait_distance} of them and counts when they are within
 * {@code radius} of the place with the player beside them; begun there, it must leave first.
 */
public record EscortEntityObjective(VillagerSelector villager, LocationAnchor destination, int radius, boolean lead,
                                    int waitDistance) implements VillagerObjective {

    /** Extra-data flag: the escort has started. */
    static final String K_STARTED = "escort_started";

    public static final Codec<EscortEntityObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(VillagerSelector.CODEC, "villager", VillagerSelector.SELF)
                    .forGetter(EscortEntityObjective::villager),
            LocationAnchor.CODEC.fieldOf("destination").forGetter(EscortEntityObjective::destination),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "radius", 8).forGetter(EscortEntityObjective::radius),
            StrictCodecs.strictOptional(Codec.BOOL, "lead", true).forGetter(EscortEntityObjective::lead),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "wait_distance", 12)
                    .forGetter(EscortEntityObjective::waitDistance))
            .apply(in, EscortEntityObjective::new));

    /** FIND: not found; APPROACH: not started; SET_OUT: started at the place; WAITING: apart; TRAVEL: on the way. */
    public enum Stage { FIND, APPROACH, SET_OUT, WAITING, TRAVEL }

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.ESCORT_ENTITY;
    }

    @Override
    public VillagerSelector targetSelector() {
        return villager;
    }

    @Override
    public int required() {
        return 1;
    }

    public Stage stage(ServerPlayer player, ObjectiveProgress progress, @Nullable LivingEntity escortee) {
        if (escortee == null) {
            return Stage.FIND;
        }
        if (!progress.extra().m_128471_(K_STARTED)) {
            return Stage.APPROACH;
        }
        if (ObjectiveSupport.journeyPending(progress)) {
            return Stage.SET_OUT;
        }
        return ObjectiveSupport.withinRadius(escortee, player, waitDistance) ? Stage.TRAVEL : Stage.WAITING;
    }

    /** Called by the progress engine on the player's tick: starts, sets out, arrives. True when changed. */
    public boolean tick(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        LivingEntity escortee = highlightTarget(player, active, progress, level).orElse(null);
        if (isSatisfied(player, progress) || escortee == null
                || !ObjectiveSupport.withinRadius(escortee, player, waitDistance)
                || destination.area(player, active, radius).isEmpty()) {
            return false;
        }
        boolean there = ObjectivePlaces.inside(destination, radius, player, active, escortee);
        if (!progress.extra().m_128471_(K_STARTED)) {
            progress.extra().m_128379_(K_STARTED, true);
            ObjectiveSupport.setJourneyPending(progress, there);
            return true;
        }
        if (ObjectiveSupport.journeyPending(progress)) {
            ObjectiveSupport.setJourneyPending(progress, there);
            return !there;
        }
        if (there) {
            progress.setCount(1);
        }
        return there;
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        VillagerObjective.super.freezeBaseline(player, active, progress, level);
        ObjectivePlaces.bind(destination, player, active, level);
    }

    /** The villager until the two are on the way together, then the destination. */
    @Override
    public Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                             ServerLevel level) {
        Stage stage = stage(player, progress, highlightTarget(player, active, progress, level).orElse(null));
        return stage == Stage.FIND || stage == Stage.APPROACH || stage == Stage.WAITING
                ? VillagerObjective.super.guidance(player, active, progress, level)
                : ObjectivePlaces.guidance(destination, radius, player, active, level);
    }

    @Override
    public Component describe(Component who) {
        return Component.m_237110_("mcaquests.objective.escort_entity", who, destination.describe());
    }
}
