/*
 * Registration entry point for wayfinder guides; registerAll registers no providers.
 */
package dev.selradex.mcaquests.quest.guidance;

final class WayfinderGuides {
    private WayfinderGuides() {}

    static void registerAll() {
    }
}
