// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModLoadingContext: the mod being loaded.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private volatile String activeNamespace = "minecraft";

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Launcher side: the mod whose constructor and subscribers run next. */
    public void setActiveMod(String modId) {
        activeNamespace = modId;
    }

    public String getActiveNamespace() {
        return activeNamespace;
    }

    /** The spec's values keep their defaults: the stand-in reads no config file. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
    }
}
