// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.ClientPlayerNetworkEvent: the client's player joining or leaving a server.
package net.minecraftforge.client.event;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * No getter here; Forge's event exposes the player, game mode and connection.
     */
    private final Player player;

    protected ClientPlayerNetworkEvent(@Nullable Player player) {
        this.player = player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(Player player) {
            super(player);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable Player player) {
            super(player);
        }
    }
}
