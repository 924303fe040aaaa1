// Stand-in for Forge 1.20.1 net.minecraftforge.event.AddReloadListenerEvent: collects the data-pack reload listeners of mods.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent() {
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Launcher side: the listeners to run on this (re)load, in order. */
    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(listeners);
    }
}
