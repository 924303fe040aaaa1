// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.crafting.RecipeType: a kind of recipe (crafting, smelting).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /** CRAFTING */
    RecipeType<CraftingRecipe> f_44107_ = simple(new ResourceLocation("minecraft", "crafting"));
    /** SMELTING */
    RecipeType<SmeltingRecipe> f_44108_ = simple(new ResourceLocation("minecraft", "smelting"));

    /**
     * Unlike the game, nothing here enters the recipe type registry.
     */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
