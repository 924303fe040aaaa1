// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.crafting.RecipeManager: the recipes from data/<ns>/recipes (shaped, shapeless, smelting).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A recipe that does not parse, or of another type, is logged and left out. */
public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);

    private Map<ResourceLocation, Recipe<?>> byName = Map.of();

    public RecipeManager() {
        super(GSON, "recipes");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Recipe<?>> loaded = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            try {
                loaded.put(id, fromJson(id, json.getAsJsonObject()));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        byName = loaded;
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    public static Recipe<?> fromJson(ResourceLocation id, JsonObject json) {
        String type = json.get("type").getAsString();
        switch (new ResourceLocation(type).toString()) {
            case "minecraft:crafting_shaped" -> {
                // Unlike the game, the pattern is neither capped at three by three nor trimmed of
                // blank edges, and key symbols the pattern never uses are not rejected.
                JsonArray pattern = json.getAsJsonArray("pattern");
                JsonObject key = json.getAsJsonObject("key");
                int height = pattern.size();
                int width = pattern.get(0).getAsString().length();
                NonNullList<Ingredient> items = NonNullList.withSize(width * height, Ingredient.EMPTY);
                for (int row = 0; row < height; row++) {
                    String line = pattern.get(row).getAsString();
                    if (line.length() != width) {
                        throw new JsonParseException("Invalid pattern: each row must be the same width");
                    }
                    for (int column = 0; column < width; column++) {
                        String symbol = line.substring(column, column + 1);
                        if (!symbol.equals(" ")) {
                            if (!key.has(symbol)) {
                                throw new JsonParseException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                            }
                            items.set(row * width + column, Ingredient.fromJson(key.get(symbol)));
                        }
                    }
                }
                return new ShapedRecipe(id, width, height, items, result(json.get("result")));
            }
            case "minecraft:crafting_shapeless" -> {
                NonNullList<Ingredient> ingredients = NonNullList.create();
                for (JsonElement element : json.getAsJsonArray("ingredients")) {
                    Ingredient ingredient = Ingredient.fromJson(element);
                    if (!ingredient.m_43947_()) {
                        ingredients.add(ingredient);
                    }
                }
                // There is no cap of nine ingredients, unlike the game.
                if (ingredients.isEmpty()) {
                    throw new JsonParseException("No ingredients for shapeless recipe");
                }
                return new ShapelessRecipe(id, result(json.get("result")), ingredients);
            }
            case "minecraft:smelting" -> {
                Ingredient ingredient = Ingredient.fromJson(json.get("ingredient"));
                float experience = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
                int cookingTime = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200;
                return new SmeltingRecipe(id, ingredient, result(json.get("result")), experience, cookingTime);
            }
            default -> throw new JsonParseException("Invalid or unsupported recipe type '" + type + "'");
        }
    }

    /** A result: an item id, or {"item": id, "count": n}. */
    private static ItemStack result(JsonElement json) {
        // A bare id and an object are both taken for every type, while the game's shaped and
        // shapeless recipes need an object.
        String id = json.isJsonObject() ? json.getAsJsonObject().get("item").getAsString() : json.getAsString();
        int count = json.isJsonObject() && json.getAsJsonObject().has("count") ? json.getAsJsonObject().get("count").getAsInt() : 1;
        Item item = BuiltInRegistries.f_257033_.getOptional(new ResourceLocation(id))
                .orElseThrow(() -> new JsonParseException("Unknown item '" + id + "'"));
        return new ItemStack(item, count);
    }

    /** getAllRecipesFor */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> recipes = new ArrayList<>();
        for (Recipe<?> recipe : byName.values()) {
            if (recipe.getType() == type) {
                recipes.add((T) recipe);
            }
        }
        return recipes;
    }
}
