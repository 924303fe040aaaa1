// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.PoseStack: a stack of 2D transforms (translate, scale) for GUI drawing.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;

public class PoseStack {
    private AffineTransform current = new AffineTransform();

    /** The current transform, as GuiGraphics applies it. */
    public AffineTransform transform() {
        return new AffineTransform(current);
    }
}
