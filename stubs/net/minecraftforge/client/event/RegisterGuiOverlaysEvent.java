// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.RegisterGuiOverlaysEvent: MOD-bus event where mods add HUD overlays.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> aboveAll = new LinkedHashMap<>();

    public RegisterGuiOverlaysEvent() {
    }

    /** Draws the overlay on top of every other HUD element. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (aboveAll.putIfAbsent(id, overlay) != null) {
            throw new IllegalArgumentException("Overlay already registered: " + id);
        }
    }

    /** Launcher side: the overlays drawn above all others, in drawing order, by id. */
    public Map<String, IGuiOverlay> getOverlays() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(aboveAll));
    }
}
