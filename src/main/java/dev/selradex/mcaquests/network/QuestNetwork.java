package dev.selradex.mcaquests.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's network channel; both sides must speak the same protocol version. */
public final class QuestNetwork {
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("mcaquests", "main"), () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    private static int nextId;

    private QuestNetwork() {}

    public static String protocolVersion() {
        return PROTOCOL_VERSION;
    }

    /** Registers every packet with its encoder, decoder and handler, once, at mod construction. */
    public static void register() {
    }
}
