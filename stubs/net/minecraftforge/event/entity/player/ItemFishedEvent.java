// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.player.ItemFishedEvent: posted when a fishing rod is reeled in with a catch; cancel to drop it.
package net.minecraftforge.event.entity.player;

import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> stacks;
    private int rodDamage;

    /** Forge takes the hook and reads its owner; here the caller passes the fishing player. */
    public ItemFishedEvent(Player player, List<ItemStack> stacks, int rodDamage) {
        super(player);
        this.stacks = List.copyOf(stacks);
        this.rodDamage = rodDamage;
    }

    public List<ItemStack> getDrops() {
        return stacks;
    }
}
