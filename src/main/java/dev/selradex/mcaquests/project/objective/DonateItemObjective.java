/*
 * A project objective asking players to hand over items that match an item target until a shared
 * count is reached. Its codec reads the target's fields inline beside count and an optional
 * per_player_cap, and its methods give the type, the required total, the contribution flag, any
 * unofferable reason and the description.
 */
package dev.selradex.mcaquests.project.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.ItemTarget;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;

/** Hand {@code count} items to the project's sponsor, shared by every participant. */
public record DonateItemObjective(ItemTarget target, int count, int perPlayerCap) implements ProjectObjective {

    /**
     * When per_player_cap is absent it decodes as 0, which the interface treats as no limit; the
     * record accessor perPlayerCap() overrides the interface default.
     */
    public static final Codec<DonateItemObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            ItemTarget.MAP_CODEC.forGetter(DonateItemObjective::target),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(DonateItemObjective::count),
            StrictCodecs.strictOptional(Codec.INT, "per_player_cap", 0).forGetter(DonateItemObjective::perPlayerCap)
    ).apply(in, DonateItemObjective::new));

    @Override
    public ProjectObjectiveType<?> type() {
        return ProjectObjectiveTypes.DONATE_ITEM;
    }

    @Override
    public int required() {
        return count;
    }

    /**
     * Marks donations as per-player shares that each add to the one shared total.
     */
    @Override
    public boolean isContribution() {
        return true;
    }

    /**
     * The target's reason is passed on unchanged, so ProjectRegistry's tag pass withholds the
     * project when its item tag is known to be empty.
     */
    @Override
    public Optional<Component> unofferableTarget() {
        return target.unofferableReason();
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.project.objective.donate_item", count, target.describe());
    }
}
