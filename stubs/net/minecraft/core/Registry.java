// Stand-in for Minecraft 1.20.1 net.minecraft.core.Registry: values by id, with their bound tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private volatile Map<TagKey<T>, HolderSet.Named<T>> tags = Map.of();

    /** A registry; with a default key, unknown ids give the default value and unknown values the default key. */
    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        synchronized (registry) {
            if (registry.byLocation.containsKey(id)) {
                throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.m_135782_());
            }
            registry.byLocation.put(id, value);
            registry.byValue.put(value, id);
        }
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        // Calls Bootstrap.bootStrap on each read; Minecraft's registry lookups make no such call.
        Bootstrap.bootStrap();
        T value = id == null ? null : byLocation.get(id);
        return value == null && defaultKey != null ? byLocation.get(defaultKey) : value;
    }

    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        Bootstrap.bootStrap();
        return Optional.ofNullable(id == null ? null : byLocation.get(id));
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        Bootstrap.bootStrap();
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultKey : id;
    }

    public boolean containsKey(ResourceLocation id) {
        Bootstrap.bootStrap();
        return byLocation.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        Bootstrap.bootStrap();
        return Collections.unmodifiableCollection(byLocation.values()).iterator();
    }

    /** getTag: the bound tag, empty when the registry has no such tag. */
    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        Bootstrap.bootStrap();
        return Optional.ofNullable(tags.get(tag));
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return m_203431_(tag).<Iterable<Holder<T>>>map(set -> set).orElse(List.of());
    }

    public Stream<TagKey<T>> getTagNames() {
        return tags.keySet().stream();
    }

    /** Replaces every bound tag with the given contents (a data reload or a test binds them). */
    public void bindTags(Map<TagKey<T>, List<T>> contents) {
        Map<TagKey<T>, HolderSet.Named<T>> bound = new LinkedHashMap<>();
        contents.forEach((tag, values) -> {
            List<Holder<T>> holders = new ArrayList<>();
            // Wraps each value in a direct holder, so is(key) and is(tag) on these give false; in
            // Minecraft, tag contents are reference holders that know their key and tags.
            values.forEach(value -> holders.add(Holder.direct(value)));
            bound.put(tag, new HolderSet.Named<>(tag, holders));
        });
        tags = bound;
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
