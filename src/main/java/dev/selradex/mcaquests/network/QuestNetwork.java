/*
 * Holds the SimpleChannel that the packets below are registered on, and registers each of them
 * with its encoder, decoder and handler. Both the client and the server acceptance checks require
 * the peer's protocol string to equal this side's exactly. register must run before any of these
 * packets is sent. The order of its calls assigns the discriminators 0 to 16, so both sides have
 * to register in the same order.
 */
package dev.selradex.mcaquests.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's network channel; both sides must speak the same protocol version. */
public final class QuestNetwork {
    /**
     * Compared verbatim by both acceptance predicates; a peer that reports any other string is
     * rejected.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The supplier reports this side's version, and the two equals predicates accept only an
     * identical string from the other side.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("mcaquests", "main"), () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    /**
     * Discriminator counter; it starts at 0 and each registration takes the next value, so it
     * stands at 17 after register.
     */
    private static int nextId;

    private QuestNetwork() {}

    public static String protocolVersion() {
        return PROTOCOL_VERSION;
    }

    /** Registers every packet with its encoder, decoder and handler, once, at mod construction. */
    public static void register() {
        // ProjectLogS2CPacket gets id 0 and ProjectMenuS2CPacket gets 1, and so on. Inserting a
        // registration in the middle shifts every later id, which breaks agreement with a peer
        // that registers in the old order.
        CHANNEL.registerMessage(nextId++, ProjectLogS2CPacket.class, ProjectLogS2CPacket::encode,
                ProjectLogS2CPacket::decode, ProjectLogS2CPacket::handle);
        CHANNEL.registerMessage(nextId++, ProjectMenuS2CPacket.class, ProjectMenuS2CPacket::encode,
                ProjectMenuS2CPacket::decode, ProjectMenuS2CPacket::handle);
        CHANNEL.registerMessage(nextId++, ProjectActionC2SPacket.class, ProjectActionC2SPacket::encode,
                ProjectActionC2SPacket::decode, ProjectActionC2SPacket::handle);
        CHANNEL.registerMessage(nextId++, ProgressAckS2CPacket.class, ProgressAckS2CPacket::encode,
                ProgressAckS2CPacket::decode, ProgressAckS2CPacket::handle);
        CHANNEL.registerMessage(nextId++, QuestMenuS2CPacket.class, QuestMenuS2CPacket::encode,
                QuestMenuS2CPacket::decode, QuestMenuS2CPacket::handle);
        CHANNEL.registerMessage(nextId++, QuestMenuActionC2SPacket.class, QuestMenuActionC2SPacket::encode,
                QuestMenuActionC2SPacket::decode, QuestMenuActionC2SPacket::handle);
        CHANNEL.registerMessage(nextId++, QuestLogSyncS2CPacket.class, QuestLogSyncS2CPacket::encode,
                QuestLogSyncS2CPacket::decode, QuestLogSyncS2CPacket::handle);
        CHANNEL.registerMessage(nextId++, QuestAreaS2CPacket.class, QuestAreaS2CPacket::encode,
                QuestAreaS2CPacket::decode, QuestAreaS2CPacket::handle);
        CHANNEL.registerMessage(nextId++, GuideDetailRequestC2SPacket.class, GuideDetailRequestC2SPacket::encode,
                GuideDetailRequestC2SPacket::decode, GuideDetailRequestC2SPacket::handle);
        CHANNEL.registerMessage(nextId++, GuideDetailS2CPacket.class, GuideDetailS2CPacket::encode,
                GuideDetailS2CPacket::decode, GuideDetailS2CPacket::handle);
        CHANNEL.registerMessage(nextId++, GuidanceSyncS2CPacket.class, GuidanceSyncS2CPacket::encode,
                GuidanceSyncS2CPacket::decode, GuidanceSyncS2CPacket::handle);
        CHANNEL.registerMessage(nextId++, QuestTrackC2SPacket.class, QuestTrackC2SPacket::encode,
                QuestTrackC2SPacket::decode, QuestTrackC2SPacket::handle);
        CHANNEL.registerMessage(nextId++, InspectTargetC2SPacket.class, InspectTargetC2SPacket::encode,
                InspectTargetC2SPacket::decode, InspectTargetC2SPacket::handle);
        CHANNEL.registerMessage(nextId++, InspectResultS2CPacket.class, InspectResultS2CPacket::encode,
                InspectResultS2CPacket::decode, InspectResultS2CPacket::handle);
        CHANNEL.registerMessage(nextId++, QuestHintC2SPacket.class, QuestHintC2SPacket::encode,
                QuestHintC2SPacket::decode, QuestHintC2SPacket::handle);
        CHANNEL.registerMessage(nextId++, QuestAreaRequestC2SPacket.class, QuestAreaRequestC2SPacket::encode,
                QuestAreaRequestC2SPacket::decode, QuestAreaRequestC2SPacket::handle);
        // Last registration; ProjectScopeRequestC2SPacket gets id 16.
        CHANNEL.registerMessage(nextId++, ProjectScopeRequestC2SPacket.class, ProjectScopeRequestC2SPacket::encode,
                ProjectScopeRequestC2SPacket::decode, ProjectScopeRequestC2SPacket::handle);
    }
}
