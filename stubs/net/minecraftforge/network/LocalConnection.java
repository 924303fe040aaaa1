// Stand-in for the Forge 1.20.1 client connection (no Forge class of this name): the local client's player on the integrated server.
package net.minecraftforge.network;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;

public final class LocalConnection {
    private static volatile ServerPlayer serverPlayer;

    private LocalConnection() {
    }

    /** Launcher side: the server-side player of this JVM's client; null when the client is not connected. */
    public static void setServerPlayer(@Nullable ServerPlayer player) {
        serverPlayer = player;
    }

    @Nullable
    public static ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
