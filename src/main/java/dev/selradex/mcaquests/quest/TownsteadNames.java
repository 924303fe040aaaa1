package dev.selradex.mcaquests.quest;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Player-facing names for the ids Townstead content names. */
public final class TownsteadNames {

    private TownsteadNames() {}

    public static Component item(ResourceLocation itemId) {
        return DisplayNames.name(itemId);
    }

    public static Component itemTag(ResourceLocation tagId) {
        return DisplayNames.tagName(tagId);
    }

    /** Minecraft's profession name ("entity.minecraft.villager.farmer"), falling back to the path as words. */
    public static Component profession(String professionId) {
        String id = TownsteadCareers.normalise(professionId);
        int colon = id.indexOf(':');
        return Component.m_264568_("entity." + id.substring(0, colon) + ".villager." + id.substring(colon + 1),
                DisplayNames.words(id.substring(colon + 1)));
    }
}
