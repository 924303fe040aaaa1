// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModLoadingContext: the mod being loaded.
package net.minecraftforge.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private volatile String activeNamespace = "minecraft";
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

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

    /** Records the spec for the active mod; the launcher reads it from its file. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeNamespace));
    }

    /** Launcher side: every config registered so far. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
