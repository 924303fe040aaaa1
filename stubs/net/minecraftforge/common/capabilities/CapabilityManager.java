// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.CapabilityManager: one Capability per type name.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CapabilityManager {
    private static final Map<String, Capability<?>> BY_TYPE = new ConcurrentHashMap<>();

    private CapabilityManager() {
    }

    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return byName(type.getType());
    }

    static void register(Class<?> type) {
        byName(type.getName()).markRegistered();
    }

    @SuppressWarnings("unchecked")
    private static <T> Capability<T> byName(String name) {
        return (Capability<T>) BY_TYPE.computeIfAbsent(name, Capability::new);
    }
}
