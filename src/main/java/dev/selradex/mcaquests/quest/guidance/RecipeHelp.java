package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.quest.target.ItemTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Read-only recipe lookup that turns an item objective into guidance text listing
 * the ingredients of a crafting or smelting recipe producing it.
 *
 * <p>Completion rules are untouched — the result is guidance text, nothing else.
 * Results are cached per recipe-manager instance and per caller key. A scan is
 * abandoned past {@link #SCAN_LIMIT} entries, so a very large registry degrades
 * to missing recipes rather than a long scan.
 */
public final class RecipeHelp {
    /** Most recipe-induced lines one guide ever carries. */
    private static final int MAX_LINES = 3;

    /** Most recipes looked at per recipe type. */
    private static final int SCAN_LIMIT = 4096;

    /** Lines per recipe-manager instance: when a reload installs a new manager
     *  the old entries are no longer reached. Weak keys let an old manager be
     *  collected after a reload. */
    private static final Map<RecipeManager, Map<Object, List<Component>>> CACHE = new WeakHashMap<>();

    private RecipeHelp() {}

    /** Recipe lines producing an item matched by {@code matches}, at most {@code max}. */
    public static List<Component> lines(ServerLevel level, Object key, Predicate<ItemStack> matches, int max) {
        // The recipe manager instance is the cache key, so after a reload installs a new manager
        // every key misses once and is scanned again.
        RecipeManager recipes = level.m_7465_();
        Map<Object, List<Component>> perManager;
        synchronized (CACHE) {
            perManager = CACHE.computeIfAbsent(recipes, k -> new LinkedHashMap<>());
            List<Component> cached = perManager.get(key);
            // Cached lists hold at most MAX_LINES entries, so a larger max still gets at most
            // three; max must be zero or more for the prefix view.
            if (cached != null) return cached.size() > max ? cached.subList(0, max) : cached;
        }
        // The scan runs outside the lock, so two callers with one key may both scan; the later put
        // wins.
        List<Component> found = new ArrayList<>();
        try {
            // Crafting is scanned first and both scans share one list, so smelting lines only fill
            // slots crafting left open.
            scan(level, recipes.m_44013_(RecipeType.f_44107_), matches, found, "mcaquests.guide.recipe.crafting");
            scan(level, recipes.m_44013_(RecipeType.f_44108_), matches, found, "mcaquests.guide.recipe.smelting");
        } catch (RuntimeException ignored) {
            // Serve whatever was gathered before the failure.
        }
        // The immutable copy keeps prefix views handed to callers from changing the cached entry.
        List<Component> result = List.copyOf(found.size() > MAX_LINES ? found.subList(0, MAX_LINES) : found);
        synchronized (CACHE) {
            // The size is checked before the put, so up to 257 keys are held; the next new key
            // empties the map.
            if (perManager.size() > 256) perManager.clear(); // keep the per-manager cache bounded
            perManager.put(key, result);
        }
        return result.size() > max ? result.subList(0, max) : result;
    }

    /** Recipe lines for an item target, keyed by the target itself. */
    public static List<Component> lines(ServerLevel level, ItemTarget target, int max) {
        // Only targets equal to an earlier one hit the cache.
        return lines(level, target, target::matches, max);
    }

    private static <T extends Recipe<?>> void scan(ServerLevel level, List<T> recipes,
                                                   Predicate<ItemStack> matches, List<Component> out, String key) {
        int looked = 0;
        for (T recipe : recipes) {
            // Skipped recipes count too, so the 4097th recipe ends the scan even if nothing
            // matched.
            if (out.size() >= MAX_LINES || ++looked > SCAN_LIMIT) return;
            if (recipe.m_5598_()) continue; // special recipes are skipped
            ItemStack result = recipe.m_8043_(level.m_9598_());
            if (result.m_41619_() || !matches.test(result)) continue;
            Component ingredients = ingredients(recipe);
            if (ingredients == null) continue;
            // Recipes of these types that are neither class are dropped, after their ingredients
            // were already built.
            if (recipe instanceof CraftingRecipe
                    || recipe instanceof AbstractCookingRecipe)
                out.add(Component.m_237110_(key, ingredients, result.m_41613_(), result.m_41786_()));
        }
    }

    /** Ingredient list with counts collapsed per displayed name, or null if there are none. */
    private static Component ingredients(Recipe<?> recipe) {
        // Name → count, first-seen order. Ingredients sharing one display name
        // (their first option) are counted together instead of listed repeatedly.
        java.util.Map<String, int[]> counts = new java.util.LinkedHashMap<>();
        java.util.Map<String, Component> names = new java.util.LinkedHashMap<>();
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_()) continue;
            ItemStack[] options = ingredient.m_43908_();
            if (options.length == 0) continue;
            Component name = options[0].m_41786_();
            // A multi-option ingredient gets a different display string than a single-option one
            // with the same first item, so the two are counted apart.
            if (options.length > 1) name = Component.m_237110_("mcaquests.guide.recipe.or_similar", name);
            // The rendered string is the merge key: three ingredients rendering alike become one
            // part with count 3.
            String id = name.getString();
            counts.computeIfAbsent(id, k -> new int[1])[0]++;
            names.putIfAbsent(id, name);
        }
        // Null tells scan to drop the recipe.
        if (counts.isEmpty()) return null;
        MutableComponent list = Component.m_237119_();
        boolean first = true;
        for (var entry : counts.entrySet()) {
            // The separator goes before every part but the first.
            if (!first) list.m_7220_(Component.m_237113_(", "));
            first = false;
            list.m_7220_(Component.m_237110_("mcaquests.guide.recipe.part", entry.getValue()[0], names.get(entry.getKey())));
        }
        return list;
    }
}
