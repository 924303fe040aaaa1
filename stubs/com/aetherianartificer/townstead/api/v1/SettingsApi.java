// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.SettingsApi: the world's Townstead settings (systems switched on/off, flags, content packs).
package com.aetherianartificer.townstead.api.v1;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;

/** The defaults describe a Townstead with no settings backend. */
public interface SettingsApi {
    SettingsApi EMPTY = new SettingsApi() {};

    default List<String> systems() {
        return List.of();
    }

    default boolean systemEnabled(String system) {
        return true;
    }

    default boolean flag(String key, boolean fallback) {
        return fallback;
    }

    default Set<String> keys() {
        return Set.of();
    }

    default boolean contentEnabled(ResourceLocation pack) {
        return true;
    }

    /** Settings a launcher or test fills. */
    final class Values implements SettingsApi {
        public final List<String> systemIds = new CopyOnWriteArrayList<>();
        public final Set<String> disabledSystems = ConcurrentHashMap.newKeySet();
        public final Map<String, Boolean> flags = new ConcurrentHashMap<>();
        public final Set<ResourceLocation> disabledContent = ConcurrentHashMap.newKeySet();

        @Override
        public List<String> systems() {
            return List.copyOf(systemIds);
        }

        @Override
        public boolean systemEnabled(String system) {
            return !disabledSystems.contains(system);
        }

        @Override
        public boolean flag(String key, boolean fallback) {
            return flags.getOrDefault(key, fallback);
        }

        @Override
        public Set<String> keys() {
            return Set.copyOf(flags.keySet());
        }

        @Override
        public boolean contentEnabled(ResourceLocation pack) {
            return !disabledContent.contains(pack);
        }
    }
}
