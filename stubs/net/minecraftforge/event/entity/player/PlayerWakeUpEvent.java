// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.player.PlayerWakeUpEvent: a player gets out of a bed.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerWakeUpEvent extends PlayerEvent {
    public PlayerWakeUpEvent(Player player) {
        super(player);
    }
}
