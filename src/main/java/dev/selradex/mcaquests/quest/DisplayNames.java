package dev.selradex.mcaquests.quest;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Player-facing names for ids: items, blocks and entity types by their own names; anything else
 * (dimensions, professions, structures, biomes) by an {@code mcaquests.name.*} key that falls back
 * to the id's path written as words.
 */
public final class DisplayNames {

    private DisplayNames() {
    }

    /** The name of whatever {@code id} names. */
    public static Component name(ResourceLocation id) {
        if (ForgeRegistries.ITEMS.containsKey(id)) {
            return ForgeRegistries.ITEMS.getValue(id).m_41466_();
        }
        if (ForgeRegistries.BLOCKS.containsKey(id)) {
            return ForgeRegistries.BLOCKS.getValue(id).m_49954_();
        }
        if (ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            return ForgeRegistries.ENTITY_TYPES.getValue(id).getDescription();
        }
        return Component.m_264568_("mcaquests.name." + key(id), words(id.m_135815_()));
    }

    /** The name of a tag, e.g. "Small Flowers" for {@code minecraft:small_flowers}. */
    public static Component tagName(ResourceLocation tagId) {
        return Component.m_264568_("mcaquests.tag." + key(tagId), words(tagId.m_135815_()));
    }

    private static String key(ResourceLocation id) {
        return id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** "the_nether" reads "The Nether"; only the last path segment is used. */
    static String words(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder out = new StringBuilder();
        for (String word : last.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }
}
