/*
 * Fixed sprite descriptors that pair each GUI texture's resource location with its pixel size, so
 * drawing code can pass the size to blit without reading the image.
 */
package dev.selradex.mcaquests.client.gui;

import net.minecraft.resources.ResourceLocation;

/** The mod's GUI sprites: one-colour placeholder PNGs under assets/mcaquests/textures/gui. */
public final class GuiTextures {
    /** One sprite: its texture and its size in pixels. */
    public record Sprite(ResourceLocation texture, int width, int height) {
    }

    /**
     * Each icon goes through icon() and so is 16 by 16.
     */
    public static final Sprite ICON_OBJ_DONE = icon("obj_done");
    public static final Sprite ICON_OBJ_SUSPENDED = icon("obj_suspended");
    public static final Sprite ICON_OBJ_FAILED = icon("obj_failed");
    public static final Sprite ICON_OBJ_PENDING = icon("obj_pending");
    public static final Sprite ICON_PROF_VILLAGER = icon("prof_villager");
    public static final Sprite ICON_FAMILY = icon("family");
    public static final Sprite ICON_PROF_TOOLSMITH = icon("prof_toolsmith");
    public static final Sprite ICON_VILLAGE = icon("village");
    public static final Sprite ICON_PROJECT = icon("project");
    public static final Sprite ICON_DISTANCE = icon("distance");
    public static final Sprite ICON_SITUATION = icon("situation");
    public static final Sprite ICON_COMPASS = icon("compass");
    /**
     * The bar fill is 182 by 5; its height matches the 5 px bar that Panel draws.
     */
    public static final Sprite BAR_GREEN = new Sprite(new ResourceLocation("mcaquests", "textures/gui/bar_green.png"), 182, 5);

    private GuiTextures() {
    }

    /**
     * The name becomes a path under textures/gui, so "compass" gives
     * mcaquests:textures/gui/compass.png.
     */
    private static Sprite icon(String name) {
        return new Sprite(new ResourceLocation("mcaquests", "textures/gui/" + name + ".png"), 16, 16);
    }
}
