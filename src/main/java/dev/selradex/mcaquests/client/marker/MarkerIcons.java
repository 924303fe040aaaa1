package dev.selradex.mcaquests.client.marker;

import dev.selradex.mcaquests.client.gui.GuiTextures;
import dev.selradex.mcaquests.quest.guidance.GuidanceKind;

/**
 * The icon a marker of a given kind wears.
 */
public final class MarkerIcons {
    private MarkerIcons() {
    }

    /** The icon a marker of {@code kind} is drawn with. */
    public static GuiTextures.Sprite of(GuidanceKind kind) {
        // A switch expression with no default, so a new GuidanceKind without a case here fails to
        // compile. A null kind throws.
        return switch (kind) {
            case VILLAGER -> GuiTextures.ICON_PROF_VILLAGER;
            case HOME -> GuiTextures.ICON_FAMILY;
            case WORKSTATION -> GuiTextures.ICON_PROF_TOOLSMITH;
            case VILLAGE -> GuiTextures.ICON_VILLAGE;
            case STRUCTURE -> GuiTextures.ICON_PROJECT;
            case BIOME -> GuiTextures.ICON_DISTANCE;
            case PORTAL -> GuiTextures.ICON_SITUATION;
            // These two kinds share the compass icon.
            case LOCATION, INSTRUCTION -> GuiTextures.ICON_COMPASS;
        };
    }
}
