package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.delivery.DeliveryLedger;
import dev.selradex.mcaquests.quest.target.ItemTarget;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Hand {@code count} of one item in at the villager the quest is turned in at. With
 * {@code consume} the items are taken; with a transfer {@code destination} they go to the
 * villager. With neither, the items are only shown, and carrying them is enough.
 */
public record ItemDeliveryObjective(Item item, int count, boolean consume, Destination destination,
                                    Optional<SourceHint> source) implements SourcedObjective {

    /** Where handed-in items go: nowhere ({@code "none"}) or into the villager's inventory ({@code "villager"}). */
    public enum Destination {
        NONE,
        VILLAGER;

        public static final Codec<Destination> CODEC = Codec.STRING.comapFlatMap(name -> {
            for (Destination destination : values()) {
                if (destination.name().toLowerCase(Locale.ROOT).equals(name)) {
                    return DataResult.success(destination);
                }
            }
            return DataResult.error(() -> "unknown delivery destination '" + name + "' (expected none or villager)");
        }, destination -> destination.name().toLowerCase(Locale.ROOT));

        /** Whether the items change hands, into a villager's inventory. */
        public boolean isTransfer() {
            return this == VILLAGER;
        }
    }

    /** An item by id; an id no item has is an error. */
    private static final Codec<Item> ITEM = ResourceLocation.f_135803_.comapFlatMap(
            id -> ForgeRegistries.ITEMS.containsKey(id) ? DataResult.success(ForgeRegistries.ITEMS.getValue(id))
                    : DataResult.error(() -> "unknown item '" + id + "'"),
            ForgeRegistries.ITEMS::getKey);

    public static final Codec<ItemDeliveryObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            ITEM.fieldOf("item").forGetter(ItemDeliveryObjective::item),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(ItemDeliveryObjective::count),
            StrictCodecs.strictOptional(Codec.BOOL, "consume", false).forGetter(ItemDeliveryObjective::consume),
            StrictCodecs.strictOptional(Destination.CODEC, "destination", Destination.NONE)
                    .forGetter(ItemDeliveryObjective::destination),
            StrictCodecs.strictOptional(SourceHint.CODEC, "source").forGetter(ItemDeliveryObjective::source))
            .apply(in, ItemDeliveryObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.ITEM_DELIVERY;
    }

    @Override
    public int required() {
        return count;
    }

    /** The item as a target, for counting what the player carries. */
    public ItemTarget target() {
        return ItemTarget.of(ForgeRegistries.ITEMS.getKey(item));
    }

    /** Units already handed over, as the delivery ledger records them. */
    public int deliveredUnits(ObjectiveProgress progress) {
        return DeliveryLedger.units(this, progress);
    }

    /** Units still to hand over, never below zero. */
    public int outstandingUnits(ObjectiveProgress progress) {
        return Math.max(0, count - deliveredUnits(progress));
    }

    private boolean showOnly() {
        return !consume && !destination.isTransfer();
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        return Math.min(count, showOnly() ? ObjectiveSupport.countMatching(player, target()) : deliveredUnits(progress));
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        return current(player, progress) >= count;
    }

    /** Deliveries are settled at the villager, never counted up by play. */
    @Override
    public boolean isEventDriven() {
        return false;
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.item_delivery", count, item.m_41466_());
    }
}
