// Stand-in for Forge 1.20.1 net.minecraftforge.registries.ForgeRegistries: the Forge views of Minecraft's built-in registries.
package net.minecraftforge.registries;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new View<>(BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<Block> BLOCKS = new View<>(BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new View<>(BuiltInRegistries.f_256780_);

    private ForgeRegistries() {
    }

    /**
     * Each view reads straight from the vanilla built-in registry and offers only look-ups by id,
     * without Forge's register or tags methods.
     */
    private record View<V>(Registry<V> registry) implements IForgeRegistry<V> {
        @Override
        @Nullable
        public ResourceLocation getKey(V value) {
            return registry.getKey(value);
        }

        @Override
        @Nullable
        public V getValue(ResourceLocation key) {
            return registry.get(key);
        }

        @Override
        public boolean containsKey(ResourceLocation key) {
            return registry.containsKey(key);
        }
    }
}
