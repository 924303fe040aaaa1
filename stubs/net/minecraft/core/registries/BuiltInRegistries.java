// Stand-in for Minecraft 1.20.1 net.minecraft.core.registries.BuiltInRegistries: the item, block and entity type registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The registries are filled by Blocks, Items and EntityType (Bootstrap.bootStrap loads them on first read). */
public final class BuiltInRegistries {
    /** BLOCK, defaulted to minecraft:air */
    public static final Registry<Block> f_256975_ = new Registry<>(Registries.BLOCK, new ResourceLocation("minecraft", "air"));
    /** ITEM, defaulted to minecraft:air */
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.ITEM, new ResourceLocation("minecraft", "air"));
    /** ENTITY_TYPE, defaulted to minecraft:pig */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(Registries.ENTITY_TYPE, new ResourceLocation("minecraft", "pig"));

    private BuiltInRegistries() {
    }
}
