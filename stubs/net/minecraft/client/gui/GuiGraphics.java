// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.GuiGraphics: GUI drawing, headless, into a java.awt image that can be saved as a PNG.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** Textures are not loaded: every blit paints this neutral GUI grey. */
    private static final int TEXTURE_PLACEHOLDER = 0xFFC6C6C6;
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 8);

    private final int width;
    private final int height;
    private final int scale;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** A black canvas of the given GUI size; each GUI pixel is scale x scale image pixels. */
    public GuiGraphics(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    /** Writes the image as a PNG. */
    public void save(Path file) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        ImageIO.write(image, "png", file.toFile());
    }

    /** fill: an ARGB rectangle between the two corners. */
    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
        transform();
        g.setColor(new Color(colour, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** The (u, v) region of a textureWidth x textureHeight texture, drawn at its size. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        m_280509_(x, y, x + width, y + height, TEXTURE_PLACEHOLDER);
    }

    /** The uWidth x vHeight region at (u, v) of a textureWidth x textureHeight texture, scaled to width x height. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        m_280509_(x, y, x + width, y + height, TEXTURE_PLACEHOLDER);
    }

    /** Clips drawing to the rectangle (screen coordinates) until disableScissor; nested areas intersect. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1 * scale, y1 * scale, (x2 - x1) * scale, (y2 - y1) * scale);
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
        clip();
    }

    public void disableScissor() {
        scissors.pop();
        clip();
    }

    /** drawString of a laid-out line, with shadow; returns the x after the text. */
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int colour) {
        return draw(text, x, y, colour, true);
    }

    /** drawString of a laid-out line, with or without shadow. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        return draw(text, x, y, colour, shadow);
    }

    /** drawString of a component, with or without shadow. */
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return draw(Font.sequence(text), x, y, colour, shadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int colour) {
        draw(Font.sequence(text), centerX - font.m_92852_(text) / 2, y, colour, true);
    }

    /**
     * Each glyph sits in its 6 px cell (baseline 7 px below y), drawn with java.awt's default font and squeezed
     * to (or centred in) the cell; a style colour overrides the RGB of the given colour. As in Minecraft, alpha below 4 means opaque.
     */
    private int draw(FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        int argb = (colour & 0xFC000000) == 0 ? colour | 0xFF000000 : colour;
        transform();
        AffineTransform base = g.getTransform();
        for (int pass = shadow ? 0 : 1; pass < 2; pass++) {
            boolean shadowPass = pass == 0;
            int[] cell = {0};
            text.accept((position, style, codePoint) -> {
                int rgb = style.getColor() != null ? style.getColor().getValue() : argb & 0xFFFFFF;
                if (shadowPass) {
                    rgb = (rgb & 0xFCFCFC) >> 2;
                }
                String glyph = new String(Character.toChars(codePoint));
                g.setFont(style.isBold() ? GLYPHS.deriveFont(java.awt.Font.BOLD) : GLYPHS);
                g.setColor(new Color(argb & 0xFF000000 | rgb, true));
                int advance = g.getFontMetrics().stringWidth(glyph);
                int room = Font.GLYPH_WIDTH - 1;
                g.translate(x + cell[0]++ * Font.GLYPH_WIDTH + (shadowPass ? 1 : 0) + Math.max(0, room - advance) / 2.0,
                        y + 7 + (shadowPass ? 1 : 0));
                if (advance > room) {
                    g.scale(room / (double) advance, 1);
                }
                g.drawString(glyph, 0, 0);
                g.setTransform(base);
                return true;
            });
            if (!shadowPass) {
                return x + cell[0] * Font.GLYPH_WIDTH + (shadow ? 1 : 0);
            }
        }
        return x;
    }

    private void transform() {
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(pose.transform());
        g.setTransform(t);
    }

    private void clip() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }
}
