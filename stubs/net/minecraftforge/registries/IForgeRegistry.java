// Stand-in for Forge 1.20.1 net.minecraftforge.registries.IForgeRegistry: id look-ups in one game registry.
package net.minecraftforge.registries;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    @Nullable
    ResourceLocation getKey(V value);

    /** For a registry with a default entry (items, blocks, entity types) an unknown id gives that default. */
    @Nullable
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);
}
