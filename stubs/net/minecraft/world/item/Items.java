// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Items: a small set of vanilla items, registered on load.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers a small set of vanilla items, air first; block items take their block's registry path
 * as their name.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item TORCH = block(Blocks.TORCH);
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item WHITE_BED = register("white_bed", new BlockItem(Blocks.WHITE_BED, new Item.Properties().stacksTo(1)));
    public static final Item RED_BED = register("red_bed", new BlockItem(Blocks.RED_BED, new Item.Properties().stacksTo(1)));
    public static final Item OAK_DOOR = block(Blocks.OAK_DOOR);
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new BlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item WHEAT = item("wheat");
    public static final Item BREAD = item("bread");
    public static final Item APPLE = item("apple");
    public static final Item STICK = item("stick");
    public static final Item COAL = item("coal");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item EMERALD = item("emerald");
    public static final Item DIAMOND = item("diamond");
    public static final Item BEEF = item("beef");
    public static final Item COOKED_BEEF = item("cooked_beef");
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().stacksTo(1)));

    static {
        // Other vanilla items the bundled quests name, as plain items.
        for (String id : java.util.List.of("blaze_powder", "book", "bow", "brush", "campfire", "clay_ball", "cod",
                "compass", "decorated_pot", "egg", "glass_bottle", "honey_block", "ink_sac", "iron_axe",
                "iron_pickaxe", "leather_boots", "nether_wart", "paper", "pufferfish", "rabbit_hide",
                "recovery_compass", "salmon", "shield", "string", "sweet_berries", "white_carpet", "writable_book")) {
            // These stack to 64 as plain items, unlike Minecraft's bow, shield, iron tools and
            // leather boots (1), writable book (1) and egg (16). Campfire, honey block and white
            // carpet are also not block items here.
            item(id);
        }
    }

    private Items() {
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.f_256975_.getKey(block).m_135815_(), new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }
}
