/*
 * A project objective to defeat a number of creatures matching an entity target, with an optional
 * border margin around the village area. The codec reads the target's fields inline with count and
 * border_margin. The objective reports itself as event-driven and exposes matches so a kill can be
 * tested against the target.
 */
package dev.selradex.mcaquests.project.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.EntityTarget;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;

/** Defeat {@code count} creatures inside the village area, widened by {@code borderMargin} blocks. */
public record ProjectKillObjective(EntityTarget target, int count, int borderMargin) implements ProjectObjective {

    /**
     * When border_margin is absent it decodes as 0, so the area is not widened.
     */
    public static final Codec<ProjectKillObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            EntityTarget.MAP_CODEC.forGetter(ProjectKillObjective::target),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(ProjectKillObjective::count),
            StrictCodecs.strictOptional(Codec.INT, "border_margin", 0).forGetter(ProjectKillObjective::borderMargin)
    ).apply(in, ProjectKillObjective::new));

    @Override
    public ProjectObjectiveType<?> type() {
        return ProjectObjectiveTypes.KILL_ENTITY;
    }

    @Override
    public int required() {
        return count;
    }

    /**
     * True means progress comes from game events rather than polling, which is why matches is
     * exposed for testing each defeated entity.
     */
    @Override
    public boolean isEventDriven() {
        return true;
    }

    /**
     * This checks only the entity against the target; neither the village area nor borderMargin is
     * consulted here.
     */
    public boolean matches(Entity entity) {
        return target.matches(entity);
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return target.unofferableReason();
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.project.objective.kill_entity", count, target.describe());
    }
}
