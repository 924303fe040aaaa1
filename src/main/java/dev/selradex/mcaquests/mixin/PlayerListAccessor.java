package dev.selradex.mcaquests.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link PlayerList}'s {@code save} method so a single player's data can be written to disk.
 */
@Mixin(PlayerList.class)
public interface PlayerListAccessor {

    /**
     * Invoker bound to PlayerList's save method; callers pass the player whose data should be
     * written.
     */
    @Invoker("save")
    void mcaquests$savePlayer(ServerPlayer player);
}
