package dev.selradex.mcaquests.state;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;

/** JSON-string bridge for text {@link Component}s stored in NBT. */
public final class NbtComponents {
    private NbtComponents() {}

    /** Serializes a component as a JSON string. */
    public static String toJsonString(Component component) {
        // The empty registry access lets this run without a loaded world. fromJsonString uses the
        // same access to read it back.
        return Component.Serializer.toJson(component, RegistryAccess.EMPTY);
    }

    /** Parses a component from its JSON-string form. May return null. */
    @Nullable
    public static Component fromJsonString(String json) {
        // A null result is passed straight to callers.
        return Component.Serializer.fromJson(json, RegistryAccess.EMPTY);
    }
}
