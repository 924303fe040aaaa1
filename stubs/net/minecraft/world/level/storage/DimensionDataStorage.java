// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.storage.DimensionDataStorage: a level's saved data by name, in memory.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** save() keeps each dirty entry's NBT; a data object asked for again after forget() is loaded back from it. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> stored = new HashMap<>();

    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = get(load, name);
        if (data == null) {
            data = create.get();
            set(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        SavedData data = cache.get(name);
        if (data == null && stored.containsKey(name)) {
            data = load.apply(stored.get(name).m_128469_("data").copy());
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry to the in-memory store. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", data.save(new CompoundTag()));
                stored.put(name, file);
                data.setDirty(false);
            }
        });
    }

    /** Drops the live objects (as a restart would); stored NBT stays. */
    public void forget() {
        cache.clear();
    }
}
