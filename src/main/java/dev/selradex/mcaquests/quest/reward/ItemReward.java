package dev.selradex.mcaquests.quest.reward;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DisplayNames;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Items put into the player's inventory; what does not fit is dropped at the player's feet.
 * {@code count} defaults to 1.
 */
public record ItemReward(ResourceLocation item, int count) implements QuestReward {

    public static final Codec<ItemReward> CODEC = RecordCodecBuilder.create(in -> in.group(
            ResourceLocation.f_135803_.fieldOf("item").forGetter(ItemReward::item),
            StrictCodecs.strictOptional(Codec.intRange(1, 4096), "count", 1).forGetter(ItemReward::count)
    ).apply(in, ItemReward::new));

    @Override
    public QuestRewardType<?> type() {
        return RewardTypes.ITEM;
    }

    @Override
    public void grant(ServerPlayer player, @Nullable Entity villager) {
        Item wanted = ForgeRegistries.ITEMS.getValue(item);
        if (wanted == null) {
            return;
        }
        int left = count;
        // Handed out in whole stacks, so a count above the stack size arrives as several stacks.
        while (left > 0) {
            ItemStack stack = new ItemStack(wanted, Math.min(left, wanted.getMaxStackSize()));
            left -= stack.m_41613_();
            // The inventory takes what fits and leaves the rest in the stack.
            player.m_150109_().add(stack);
            if (!stack.m_41619_()) {
                player.drop(stack, false);
            }
        }
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.reward.item", new Object[]{count, DisplayNames.name(item)});
    }
}
