// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.EventPriority: listener order, HIGH first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGH,
    NORMAL,
    LOWEST
}
