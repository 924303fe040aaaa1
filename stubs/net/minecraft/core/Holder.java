// Stand-in for Minecraft 1.20.1 net.minecraft.core.Holder: a reference to a registry value.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /** Whether this is the registry entry of that key; a direct holder is none. */
    default boolean is(ResourceKey<T> key) {
        return false;
    }

    /** Whether the entry is in the tag; a direct holder is in none. */
    default boolean is(TagKey<T> tag) {
        return false;
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }

    /** A registry entry: its key, its value and the tags it is in. */
    record Reference<T>(ResourceKey<T> key, T value, Set<TagKey<T>> tags) implements Holder<T> {
        @Override
        public boolean is(ResourceKey<T> other) {
            return key == other;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }
    }
}
