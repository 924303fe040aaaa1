// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent: MOD-bus event where mods register capability types.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public final class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {
    }

    public <T> void register(Class<T> type) {
        CapabilityManager.register(type);
    }
}
