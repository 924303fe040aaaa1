package dev.selradex.mcaquests.client.marker;

/**
 * Where a marker sits in the world, and how its glyph is placed relative to the body it marks.
 */
public record MarkerAnchor(
        double x,
        double baseY,
        double z,
        /** Height at which the glyph is drawn. */
        double glyphY,
        /** Where the glyph sits relative to the body it describes. */
        VerticalAlignment alignment,
        /** The body's width, in metres. */
        double targetWidth,
        /** Whether this anchor is an approximation. */
        boolean approximate) {

    /**
     * Tells how glyphY relates to the body: centered on it, or resting on the surface below.
     */
    public enum VerticalAlignment {
        /** The sprite is centered on the body. */
        CENTER_ON_BODY,
        /** The sprite sits on top of the surface below it. */
        BOTTOM_ON_SURFACE
    }
}
