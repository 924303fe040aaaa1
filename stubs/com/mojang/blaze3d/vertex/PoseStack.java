// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.PoseStack: a stack of 2D transforms (translate, scale) for GUI drawing.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();
    private AffineTransform current = new AffineTransform();

    public void pushPose() {
        stack.push(new AffineTransform(current));
    }

    public void popPose() {
        current = stack.pop();
    }

    /** The z offset is ignored: GUI drawing here is flat, in call order. */
    public void translate(double x, double y, double z) {
        current.translate(x, y);
    }

    public void scale(float x, float y, float z) {
        current.scale(x, y);
    }

    /** The current transform, as GuiGraphics applies it. */
    public AffineTransform transform() {
        return new AffineTransform(current);
    }
}
