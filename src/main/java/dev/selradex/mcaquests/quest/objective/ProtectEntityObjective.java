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
import net.minecraft.world.entity.LivingEntity;

/**
 * Keep a villager safe for {@code duration_ticks}: time runs while the villager is seen (with
 * {@code require_near_player}, within {@code near_radius} of the player). A death loses the
 * objective with {@code fail_on_death}, else starts its time over.
 */
public record ProtectEntityObjective(VillagerSelector villager, int durationTicks, boolean requireNearPlayer,
                                     int nearRadius, boolean failOnDeath) implements VillagerObjective {

    public static final Codec<ProtectEntityObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(VillagerSelector.CODEC, "villager", VillagerSelector.SELF)
                    .forGetter(ProtectEntityObjective::villager),
            ExtraCodecs.f_144629_.fieldOf("duration_ticks").forGetter(ProtectEntityObjective::durationTicks),
            StrictCodecs.strictOptional(Codec.BOOL, "require_near_player", true)
                    .forGetter(ProtectEntityObjective::requireNearPlayer),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "near_radius", 16)
                    .forGetter(ProtectEntityObjective::nearRadius),
            StrictCodecs.strictOptional(Codec.BOOL, "fail_on_death", true).forGetter(ProtectEntityObjective::failOnDeath))
            .apply(in, ProtectEntityObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.PROTECT_ENTITY;
    }

    @Override
    public VillagerSelector targetSelector() {
        return villager;
    }

    /** Whole seconds, at least 1. */
    @Override
    public int required() {
        return Math.max(1, durationTicks / 20);
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        return Math.min(required(), (int) (progress.elapsedTicks() / 20L));
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        return progress.elapsedTicks() >= durationTicks;
    }

    /**
     * Called by the progress engine on the player's tick with the ticks since its last call: runs the
     * timer, or starts it over after a death that does not fail the objective. True when changed.
     */
    public boolean tick(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level,
                        int ticks) {
        if (isSatisfied(player, progress) || VillagerObjective.targetDied(progress) && failOnDeath) {
            return false;
        }
        if (VillagerObjective.targetDied(progress)) {
            progress.extra().remove(K_TARGET_DIED);
            progress.resetElapsed();
            return true;
        }
        Optional<LivingEntity> subject = highlightTarget(player, active, progress, level);
        if (subject.isEmpty() || requireNearPlayer && !ObjectiveSupport.withinRadius(subject.get(), player, nearRadius)) {
            return false;
        }
        progress.addElapsed(ticks);
        return true;
    }

    @Override
    public Component describe(Component who) {
        return Component.m_237110_("mcaquests.objective.protect_entity", who, durationTicks / 20);
    }
}
