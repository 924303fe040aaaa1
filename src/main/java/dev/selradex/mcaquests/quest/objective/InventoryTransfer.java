package dev.selradex.mcaquests.quest.objective;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Counts and takes items in a player's inventory, over chosen slots or all of them. */
public final class InventoryTransfer {

    private InventoryTransfer() {
    }

    /** The slots a hand-in takes from: the main inventory, hotbar included. */
    public static int[] defaultSourceSlots(Inventory inventory) {
        return range(Math.min(Inventory.INVENTORY_SIZE, inventory.getContainerSize()));
    }

    /** How many matching items the slots hold; null slots means every slot. */
    public static int countIn(Inventory inventory, @Nullable int[] slots, Predicate<ItemStack> matches) {
        int total = 0;
        for (int slot : slots(inventory, slots)) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.m_41619_() && matches.test(stack)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /** Removes up to {@code max} matching items from the slots, in slot order; returns how many were taken. */
    public static int take(Inventory inventory, @Nullable int[] slots, Predicate<ItemStack> matches, int max) {
        int taken = 0;
        for (int slot : slots(inventory, slots)) {
            ItemStack stack = inventory.getItem(slot);
            if (taken >= max || stack.m_41619_() || !matches.test(stack)) {
                continue;
            }
            taken += inventory.removeItem(slot, max - taken).m_41613_();
        }
        return taken;
    }

    private static int[] slots(Inventory inventory, @Nullable int[] slots) {
        return slots != null ? slots : range(inventory.getContainerSize());
    }

    private static int[] range(int size) {
        int[] slots = new int[size];
        for (int i = 0; i < size; i++) {
            slots[i] = i;
        }
        return slots;
    }
}
