// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.crafting.Recipe: a recipe with its ingredients and result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    RecipeType<?> getType();

    /** getResultItem */
    ItemStack m_8043_(RegistryAccess registryAccess);

    /** getIngredients */
    default NonNullList<Ingredient> m_7527_() {
        return NonNullList.create();
    }

    /** isSpecial: recipes such as map cloning that no recipe book shows. */
    default boolean m_5598_() {
        return false;
    }
}
