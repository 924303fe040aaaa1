/*
 * Defines an objective that asks the player to carry a number of items matching an item or tag
 * target. Progress is never stored: current, isSatisfied and isTriviallySatisfied each re-count
 * the inventory through ObjectiveSupport.countMatching and ignore the ObjectiveProgress they are
 * given. isEventDriven returns false, so the objective is treated as read from world state rather
 * than earned by events. The optional source hint feeds SourcedObjective's guidance, and the
 * target supplies the reasons the quest cannot be offered or worked.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.quest.target.ItemTarget;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;

/** Carry {@code count} of an item or tag: read from the inventory every time, never counted up. */
public record ObtainItemObjective(ItemTarget target, int count, Optional<SourceHint> source) implements SourcedObjective {

    /**
     * The target's own fields are read inline from the objective's map through
     * ItemTarget.MAP_CODEC, alongside "count" and an optional "source".
     */
    public static final Codec<ObtainItemObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            ItemTarget.MAP_CODEC.forGetter(ObtainItemObjective::target),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(ObtainItemObjective::count),
            StrictCodecs.strictOptional(SourceHint.CODEC, "source").forGetter(ObtainItemObjective::source))
            .apply(in, ObtainItemObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.OBTAIN_ITEM;
    }

    @Override
    public int required() {
        return count;
    }

    /** Whether the stack holds items this objective counts. */
    public boolean matches(ItemStack stack) {
        return target.matches(stack);
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        // Capped at count so the shown progress never passes required(); carrying 12 matching
        // items against a count of 8 reports 8.
        return Math.min(count, ObjectiveSupport.countMatching(player, target));
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        // Uses the uncapped total, so carrying more than count still satisfies; the stored
        // progress is not consulted at all.
        return ObjectiveSupport.countMatching(player, target) >= count;
    }

    @Override
    public boolean isEventDriven() {
        // Overrides the default, which would answer true because this record is not a
        // PollingObjective.
        return false;
    }

    /** A player who already carries enough has nothing to do. */
    @Override
    public boolean isTriviallySatisfied(QuestContext context) {
        // Runs the same inventory check at offer time for the context's player, so a quest whose
        // item is already in hand is filtered out.
        return ObjectiveSupport.countMatching(context.player(), target) >= count;
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return target.unofferableReason();
    }

    @Override
    public Optional<Component> targetUnavailable() {
        // An empty answer lets SourcedObjective report progress as possible.
        return target.unavailableReason();
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.obtain_item", count, target.describe());
    }
}
