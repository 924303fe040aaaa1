package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.target.ItemTarget;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;

/**
 * Use an item {@code count} times. With {@code require_success} a use counts only when it is
 * finished (the food eaten, the bow drawn), otherwise when it starts.
 */
public record UseItemObjective(ResourceLocation item, int count, boolean requireSuccess, Optional<SourceHint> source)
        implements SourcedObjective {

    public static final Codec<UseItemObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            ResourceLocation.f_135803_.fieldOf("item").forGetter(UseItemObjective::item),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(UseItemObjective::count),
            StrictCodecs.strictOptional(Codec.BOOL, "require_success", false).forGetter(UseItemObjective::requireSuccess),
            StrictCodecs.strictOptional(SourceHint.CODEC, "source").forGetter(UseItemObjective::source))
            .apply(in, UseItemObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.USE_ITEM;
    }

    @Override
    public int required() {
        return count;
    }

    /**
     * Whether this use of {@code stack} counts: the right item, at the right moment
     * ({@code finished} is false when a use starts, true when it completes).
     */
    public boolean matches(ItemStack stack, boolean finished) {
        return finished == requireSuccess && ItemTarget.of(item).matches(stack);
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.use_item", count, DisplayNames.name(item));
    }
}
