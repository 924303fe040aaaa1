/*
 * Counts kills of hostile creatures that match a threat and fall near a selected villager. The
 * radius is 16 when absent. creditKill is the only path here that adds progress. It finds the
 * defended villager through the inherited highlightTarget and measures the foe's distance with the
 * grace slack added. Unavailability looks at the threat first and falls back to the villager
 * checks from VillagerObjective.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.EntityTarget;
import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.LivingEntity;

/**
 * Defeat {@code count} hostile creatures of the {@code threat} within {@code radius} blocks of a
 * villager; a foe up to {@link #GRACE_BLOCKS} beyond still counts.
 */
public record DefendVillagerObjective(VillagerSelector villager, EntityTarget threat, int count, int radius)
        implements VillagerObjective {

    /** Slack beyond the radius, so a foe knocked back at the edge still counts. */
    static final int GRACE_BLOCKS = 2;

    /**
     * The villager defaults to the quest's own villager, count is required and radius defaults to
     * 16.
     */
    public static final Codec<DefendVillagerObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(VillagerSelector.CODEC, "villager", VillagerSelector.SELF)
                    .forGetter(DefendVillagerObjective::villager),
            EntityTarget.CODEC.fieldOf("threat").forGetter(DefendVillagerObjective::threat),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(DefendVillagerObjective::count),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "radius", 16).forGetter(DefendVillagerObjective::radius))
            .apply(in, DefendVillagerObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.DEFEND_VILLAGER;
    }

    @Override
    public VillagerSelector targetSelector() {
        return villager;
    }

    @Override
    public int required() {
        return count;
    }

    /** Called by the progress engine when the player defeats a creature. True when counted. */
    public boolean creditKill(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level,
                              LivingEntity foe) {
        // A kill is refused when the objective is already done, when the foe is not hostile or
        // does not match, or when the distance test fails. With the default radius the limit is 16
        // + 2 = 18 blocks. If no defended villager is found, the Optional stays empty through the
        // filter, so the kill is refused too.
        if (isSatisfied(player, progress) || !ObjectiveSupport.isHostile(foe) || !threat.matches(foe)
                || highlightTarget(player, active, progress, level)
                        .filter(defended -> ObjectiveSupport.withinRadius(foe, defended, radius + GRACE_BLOCKS))
                        .isEmpty()) {
            return false;
        }
        // Each accepted kill adds exactly one, whatever the foe.
        progress.add(1);
        return true;
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return threat.unofferableReason();
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                 ServerLevel level) {
        // The threat's reason comes first. The villager reason is worked out only when the threat
        // has none, because or takes a supplier.
        return threat.unavailableReason()
                .or(() -> VillagerObjective.super.unavailableReason(player, active, progress, level));
    }

    @Override
    public Component describe(Component who) {
        return Component.m_237110_("mcaquests.objective.defend_villager", count, threat.describe(), who);
    }
}
