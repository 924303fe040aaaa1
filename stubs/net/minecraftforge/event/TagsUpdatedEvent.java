// Stand-in for Forge 1.20.1 net.minecraftforge.event.TagsUpdatedEvent: posted after tags are (re)loaded on either side.
package net.minecraftforge.event;

import net.minecraft.core.RegistryAccess;
import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
    public enum UpdateCause {
        SERVER_DATA_LOAD,
        CLIENT_PACKET_RECEIVED
    }

    private final RegistryAccess registryAccess;
    private final UpdateCause updateCause;

    /**
     * Unlike Forge, there is no integrated-server flag, getRegistryAccess or
     * shouldUpdateStaticData.
     */
    public TagsUpdatedEvent(RegistryAccess registryAccess, boolean fromClientPacket) {
        this.registryAccess = registryAccess;
        this.updateCause = fromClientPacket ? UpdateCause.CLIENT_PACKET_RECEIVED : UpdateCause.SERVER_DATA_LOAD;
    }

    public UpdateCause getUpdateCause() {
        return updateCause;
    }
}
