/*
 * A Button subclass with an optional tooltip, built only through a fluent builder. The builder
 * collects the label, the press action, the bounds and the tooltip, and build() passes them to the
 * private constructor.
 */
package dev.selradex.mcaquests.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The mod's button: a vanilla button with an optional tooltip, made through {@link #create}. */
public class McaButton extends Button {
    /** Looks; this build draws every style as the plain vanilla button. */
    public enum Style { NORMAL, COMPACT }

    /**
     * This is null when the builder got no tooltip.
     */
    @Nullable
    private final Component tooltip;

    private McaButton(int x, int y, int width, int height, Component label, OnPress onPress,
                      @Nullable Component tooltip) {
        super(x, y, width, height, label, onPress);
        this.tooltip = tooltip;
    }

    public static Builder create(Component label, OnPress onPress) {
        return new Builder(label, onPress);
    }

    @Nullable
    public Component tooltip() {
        return tooltip;
    }

    public static final class Builder {
        private final Component label;
        private final OnPress onPress;
        private int x;
        private int y;
        /**
         * Without a call to bounds() a button is 150 by 20 at 0, 0.
         */
        private int width = 150;
        private int height = 20;
        @Nullable
        private Component tooltip;

        private Builder(Component label, OnPress onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The style is ignored and the builder is returned unchanged.
         */
        public Builder style(Style style) {
            return this;
        }

        public Builder tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /**
         * Each call makes a new button from the builder's current values, so one builder can
         * produce several buttons.
         */
        public McaButton build() {
            return new McaButton(x, y, width, height, label, onPress, tooltip);
        }
    }
}
