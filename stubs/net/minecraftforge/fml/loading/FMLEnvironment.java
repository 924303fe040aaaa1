// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.FMLEnvironment: the physical side this JVM runs as.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set by the launcher; single-player (client with an integrated server) is CLIENT. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
