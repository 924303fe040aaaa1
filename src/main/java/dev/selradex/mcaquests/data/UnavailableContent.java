package dev.selradex.mcaquests.data;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Content that loaded but cannot be offered in this world, with its title and the reason, so
 * that what the player holds or sees can still be named and explained. Each registry replaces
 * its own kind's entries when it reloads.
 */
public final class UnavailableContent {

    public enum Kind { QUEST, PROJECT }

    /** Why the content is unavailable. */
    public record Why(Component reason) {
    }

    public record Entry(ResourceLocation id, Component title, Why why) {
    }

    private static final Map<Kind, Map<ResourceLocation, Entry>> ENTRIES = new EnumMap<>(Kind.class);

    private UnavailableContent() {
    }

    public static synchronized Optional<Entry> get(Kind kind, ResourceLocation id) {
        return Optional.ofNullable(ENTRIES.getOrDefault(kind, Map.of()).get(id));
    }

    /** Replaces every entry of {@code kind} with {@code entries}. */
    public static synchronized void replace(Kind kind, Collection<Entry> entries) {
        Map<ResourceLocation, Entry> byId = new HashMap<>();
        entries.forEach(entry -> byId.put(entry.id(), entry));
        ENTRIES.put(kind, Map.copyOf(byId));
    }
}
