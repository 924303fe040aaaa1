// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Inventory: a player's 36 slots (0-8 the hotbar).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only the 36 main slots, and the selected hotbar slot gives the main-hand stack.
 * Minecraft's armour and offhand slots are absent, so the size is 36, not 41.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.f_41583_);
    public final Player player;
    /** The selected hotbar slot (the main hand). */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < SELECTION_SIZE ? items.get(selected) : ItemStack.f_41583_;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.split(amount);
        if (stack.m_41619_()) {
            items.set(slot, ItemStack.f_41583_);
        }
        return taken;
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the stack in: first onto matching stacks, then into free slots. What fits leaves the given stack. */
    public boolean add(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Merging starts at slot 0, whereas Minecraft tries the selected slot and the offhand
        // first.
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            ItemStack held = items.get(i);
            if (!held.m_41619_() && ItemStack.isSameItemSameTags(held, stack) && held.m_41613_() < held.getMaxStackSize()) {
                int moved = Math.min(stack.m_41613_(), held.getMaxStackSize() - held.m_41613_());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        while (!stack.m_41619_()) {
            int free = getFreeSlot();
            if (free < 0) {
                return false;
            }
            items.set(free, stack.split(stack.getMaxStackSize()));
        }
        return true;
    }

    public int countItem(Item item) {
        int count = 0;
        for (ItemStack stack : items) {
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Minecraft also writes the armour and offhand slots here.
     */
    public ListTag save(ListTag out) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).m_41619_()) {
                CompoundTag slot = new CompoundTag();
                slot.putByte("Slot", (byte) i);
                out.add(items.get(i).save(slot));
            }
        }
        return out;
    }

    public void load(ListTag saved) {
        items.clear();
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag slot = saved.m_128728_(i);
            int index = slot.getByte("Slot") & 255;
            if (index < items.size()) {
                items.set(index, ItemStack.of(slot));
            }
        }
    }
}
