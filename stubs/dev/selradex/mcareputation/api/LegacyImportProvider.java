// Stand-in for the MCA Reputation mod's API: LegacyImportProvider, a source of standing to import for a player.
package dev.selradex.mcareputation.api;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public interface LegacyImportProvider {

    String providerName();

    /** What to import for the player; empty when there is nothing. */
    Optional<LegacyImportRequest> buildRequest(MinecraftServer server, ServerPlayer player, boolean forceRetry);
}
