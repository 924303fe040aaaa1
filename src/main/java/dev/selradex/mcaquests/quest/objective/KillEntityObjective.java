/*
 * Describes an objective of defeating creatures: an EntityTarget, a required count and an optional
 * source hint. Matching a defeated entity, the reasons it cannot be offered or is unavailable, and
 * the description all go to the target.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.EntityTarget;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;

/** Defeat {@code count} creatures of a type or tag. */
public record KillEntityObjective(EntityTarget target, int count, Optional<SourceHint> source) implements SourcedObjective {

    /**
     * EntityTarget comes in as a map codec, so its fields sit beside "count" and "source" in the
     * same object rather than under a key of their own.
     */
    public static final Codec<KillEntityObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            EntityTarget.MAP_CODEC.forGetter(KillEntityObjective::target),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(KillEntityObjective::count),
            StrictCodecs.strictOptional(SourceHint.CODEC, "source").forGetter(KillEntityObjective::source))
            .apply(in, KillEntityObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.KILL_ENTITY;
    }

    @Override
    public int required() {
        return count;
    }

    /** Whether defeating this creature counts. */
    public boolean matches(Entity killed) {
        // Matching depends only on the creature's kind, through the target; the count is checked
        // elsewhere against required().
        return target.matches(killed);
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return target.unofferableReason();
    }

    @Override
    public Optional<Component> targetUnavailable() {
        return target.unavailableReason();
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.kill_entity", count, target.describe());
    }
}
