// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ItemStack: an item, a count and an optional NBT tag.
package net.minecraft.world.item;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

/**
 * Holds an item, a count and an optional NBT tag, saved and read as id, Count and tag. Minecraft's
 * damage, enchantment and tag accessors are absent.
 */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** Reads a stack saved by save(CompoundTag): id, Count and tag. */
    public static ItemStack of(CompoundTag saved) {
        // Minecraft's of catches runtime errors while reading and returns the empty stack; here
        // they propagate.
        Item item = BuiltInRegistries.f_257033_.get(ResourceLocation.m_135820_(saved.m_128461_("id")));
        ItemStack stack = new ItemStack(item, saved.getByte("Count"));
        if (saved.m_128425_("tag", CompoundTag.TAG_COMPOUND)) {
            stack.tag = saved.m_128469_("tag").copy();
        }
        return stack;
    }

    public CompoundTag save(CompoundTag out) {
        out.m_128359_("id", BuiltInRegistries.f_257033_.getKey(m_41720_()).toString());
        out.putByte("Count", (byte) count);
        if (tag != null) {
            out.m_128365_("tag", tag.copy());
        }
        return out;
    }

    /** getItem: air for an empty stack. */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.AIR || count <= 0;
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return m_41720_().getMaxStackSize();
    }

    /** Takes up to the amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** is(Item) */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public boolean is(TagKey<Item> tagKey) {
        Item held = m_41720_();
        return BuiltInRegistries.f_257033_.m_203431_(tagKey)
                .map(set -> set.contains(Holder.direct(held))).orElse(false);
    }

    /** isSameItem */
    public static boolean m_41656_(ItemStack first, ItemStack second) {
        return first.m_150930_(second.m_41720_());
    }

    public static boolean isSameItemSameTags(ItemStack first, ItemStack second) {
        if (!first.m_150930_(second.m_41720_())) {
            return false;
        }
        return first.m_41619_() && second.m_41619_() || Objects.equals(first.tag, second.tag);
    }

    public ItemStack copyWithCount(int newCount) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    /** getHoverName: the item's name (custom names are not kept). */
    public Component m_41786_() {
        return m_41720_().getName(this);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
