package dev.selradex.mcaquests.quest.target;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.template.RegistryKind;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Which items count: one item, or every item of a tag.
 *
 * <p>Inside an objective the two are written inline as {@code "item"} or {@code "tag"}
 * ({@link #MAP_CODEC}); on its own an item target is a string, {@code "minecraft:apple"} or
 * {@code "#minecraft:small_flowers"}, or an object with one of the two fields ({@link #CODEC}).
 */
public record ItemTarget(Optional<ResourceLocation> item, Optional<ResourceLocation> tag) {

    /** The inline form: exactly one of {@code item} or {@code tag}. */
    public static final MapCodec<ItemTarget> MAP_CODEC = RecordCodecBuilder.<ItemTarget>mapCodec(in -> in.group(
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "item").forGetter(ItemTarget::item),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "tag").forGetter(ItemTarget::tag))
            .apply(in, ItemTarget::new))
            .flatXmap(ItemTarget::validate, ItemTarget::validate);

    /** A string ({@code "#"} marks a tag) or an object with {@code item} or {@code tag}. */
    public static final Codec<ItemTarget> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemTarget, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<String, T>> text = Codec.STRING.decode(ops, input);
            if (text.result().isPresent()) {
                return text.flatMap(pair -> fromString(pair.getFirst()).map(target -> Pair.of(target, pair.getSecond())));
            }
            return MAP_CODEC.codec().decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encode(ItemTarget input, DynamicOps<T> ops, T prefix) {
            String text = input.tag().map(id -> "#" + id).orElseGet(() -> input.item().map(ResourceLocation::toString).orElse(""));
            return Codec.STRING.encode(text, ops, prefix);
        }

        @Override
        public String toString() {
            return "ItemTarget";
        }
    };

    public static ItemTarget of(ResourceLocation item) {
        return new ItemTarget(Optional.of(item), Optional.empty());
    }

    public static ItemTarget ofTag(ResourceLocation tag) {
        return new ItemTarget(Optional.empty(), Optional.of(tag));
    }

    private static DataResult<ItemTarget> validate(ItemTarget target) {
        return target.item().isPresent() == target.tag().isPresent()
                ? DataResult.error(() -> "an item target takes exactly one of 'item' or 'tag'")
                : DataResult.success(target);
    }

    private static DataResult<ItemTarget> fromString(String text) {
        boolean isTag = text.startsWith("#");
        ResourceLocation id = ResourceLocation.m_135820_(isTag ? text.substring(1) : text);
        if (id == null) {
            return DataResult.error(() -> "'" + text + "' is not an item id or #tag");
        }
        return DataResult.success(isTag ? ofTag(id) : of(id));
    }

    /** The tag as a tag key, when this target is a tag. */
    public Optional<TagKey<Item>> tagKey() {
        return tag.map(id -> TagKey.create(Registries.ITEM, id));
    }

    /** Whether the stack holds a counted item. An empty stack never counts. */
    public boolean matches(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        if (item.isPresent()) {
            Item wanted = ForgeRegistries.ITEMS.getValue(item.get());
            return wanted != null && stack.m_150930_(wanted);
        }
        return tagKey().map(stack::is).orElse(false);
    }

    /** Why nothing can count: the tag is known to have no items. */
    public Optional<Component> unavailableReason() {
        return TagAvailability.unavailable(RegistryKind.ITEM, tagKey());
    }

    /** Why a quest or project on this kind cannot be offered: the tag is known to have no items. */
    public Optional<Component> unofferableReason() {
        return TagAvailability.unofferable(RegistryKind.ITEM, tagKey());
    }

    /** The item's name, or the tag's. */
    public Component describe() {
        if (item.isPresent()) {
            return DisplayNames.name(item.get());
        }
        return tag.map(DisplayNames::tagName).orElseGet(Component::m_237119_);
    }
}
