// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModList: which mods are loaded (the launcher fills it).
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Launcher side: marks a mod as loaded. */
    public void add(String modId) {
        loaded.add(modId);
    }
}
