// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Blocks: a small set of vanilla blocks, registered on load.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    /**
     * Unlike the game, where most of these have their own classes, every block here except the
     * beds and the door is a plain Block, so for example the log has no axis and the grass block
     * no snowy property.
     */
    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Block.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Block.Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new Block(Block.Properties.of()));
    public static final Block GRASS = register("grass", new Block(Block.Properties.of().replaceable()));
    public static final Block WATER = register("water", new Block(Block.Properties.of().replaceable()));
    public static final Block TORCH = register("torch", new Block(Block.Properties.of()));
    public static final Block WALL_TORCH = register("wall_torch", new Block(Block.Properties.of()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Block.Properties.of()));
    public static final Block FURNACE = register("furnace", new Block(Block.Properties.of()));
    public static final Block CHEST = register("chest", new Block(Block.Properties.of()));
    public static final Block WHEAT = register("wheat", new Block(Block.Properties.of()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(Block.Properties.of()));
    public static final Block RED_BED = register("red_bed", new BedBlock(Block.Properties.of()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Block.Properties.of()));
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(Block.Properties.of()));
    public static final Block END_PORTAL = register("end_portal", new Block(Block.Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.f_256975_, new ResourceLocation("minecraft", name), block);
    }
}
