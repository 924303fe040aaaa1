// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.crafting.Ingredient: the items (or item tags) one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Value> values;

    protected Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    /** An ingredient from recipe JSON: {"item": id}, {"tag": id}, or an array of those. */
    public static Ingredient fromJson(@Nullable JsonElement json) {
        if (json == null || json.isJsonNull()) {
            throw new JsonParseException("Item cannot be null");
        }
        List<Value> values = new ArrayList<>();
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(element -> values.add(valueFromJson(element.getAsJsonObject())));
        } else {
            values.add(valueFromJson(json.getAsJsonObject()));
        }
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    private static Value valueFromJson(JsonObject json) {
        if (json.has("item") && json.has("tag")) {
            throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        }
        if (json.has("item")) {
            // Unlike the game, an item id naming minecraft:air is not refused here.
            ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
            Item item = BuiltInRegistries.f_257033_.getOptional(id)
                    .orElseThrow(() -> new JsonParseException("Unknown item '" + id + "'"));
            return new ItemValue(new ItemStack(item));
        }
        if (json.has("tag")) {
            return new TagValue(TagKey.create(Registries.ITEM, new ResourceLocation(json.get("tag").getAsString())));
        }
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    /** getItems: every item the slot accepts, one stack each; tags resolve to their current members. */
    public ItemStack[] m_43908_() {
        // Unlike the game, which works the items out once and keeps the array, this rebuilds it on
        // every call, so tags are read afresh and each caller gets a new array.
        List<ItemStack> items = new ArrayList<>();
        for (Value value : values) {
            items.addAll(value.getItems());
        }
        return items.toArray(ItemStack[]::new);
    }

    /** isEmpty */
    public boolean m_43947_() {
        return values.isEmpty();
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (m_43947_()) {
            return stack.m_41619_();
        }
        for (ItemStack option : m_43908_()) {
            if (option.m_150930_(stack.m_41720_())) {
                return true;
            }
        }
        return false;
    }

    public interface Value {
        List<ItemStack> getItems();
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override
        public List<ItemStack> getItems() {
            return List.of(item);
        }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public List<ItemStack> getItems() {
            List<ItemStack> items = new ArrayList<>();
            for (Holder<Item> holder : BuiltInRegistries.f_257033_.getTagOrEmpty(tag)) {
                items.add(new ItemStack(holder.value()));
            }
            return items;
        }
    }
}
