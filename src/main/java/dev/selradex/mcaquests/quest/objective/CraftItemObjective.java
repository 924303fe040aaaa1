/*
 * Defines a crafting objective from data: an item or tag target merged into the objective's own
 * map, a required count and an optional source hint. The objective does not add progress itself.
 * It answers whether a crafted stack matches, and the caller counts that stack's size toward the
 * count. The offer check, the availability check and the player-facing text all come from the item
 * target.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.ItemTarget;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;

/** Craft {@code count} of an item or tag. */
public record CraftItemObjective(ItemTarget target, int count, Optional<SourceHint> source) implements SourcedObjective {

    /**
     * Count is a required field. Source goes through the optional-field helper, so it may be left
     * out.
     */
    public static final Codec<CraftItemObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            ItemTarget.MAP_CODEC.forGetter(CraftItemObjective::target),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(CraftItemObjective::count),
            StrictCodecs.strictOptional(SourceHint.CODEC, "source").forGetter(CraftItemObjective::source))
            .apply(in, CraftItemObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.CRAFT_ITEM;
    }

    @Override
    public int required() {
        return count;
    }

    /** Whether the crafted stack is one this objective counts; its size is what is counted. */
    public boolean matches(ItemStack crafted) {
        return target.matches(crafted);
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
        // The count is passed before the target's description as arguments to the objective's
        // translation key.
        return Component.m_237110_("mcaquests.objective.craft_item", count, target.describe());
    }
}
