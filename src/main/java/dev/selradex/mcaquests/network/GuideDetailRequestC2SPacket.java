/*
 * Carries a client's request for guidance detail on one quest instance to the server, which hands
 * the sending player and the key to GuidanceService.requestDetail.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.quest.guidance.GuidanceService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S: request guide detail for the quest instance identified by {@code instanceKey}. */
public record GuideDetailRequestC2SPacket(String instanceKey) {

    /**
     * Bound passed to both the write and the read of the key, so encode and decode must keep the
     * same value.
     */
    private static final int MAX_KEY = 256;

    public static void encode(GuideDetailRequestC2SPacket msg, FriendlyByteBuf buf) {
        // A null key is sent as the empty string.
        buf.m_130072_(msg.instanceKey == null ? "" : msg.instanceKey, MAX_KEY);
    }

    public static GuideDetailRequestC2SPacket decode(FriendlyByteBuf buf) {
        return new GuideDetailRequestC2SPacket(buf.m_130136_(MAX_KEY));
    }

    public static void handle(GuideDetailRequestC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        PacketRequests.enqueue(ctx, () -> {
            ServerPlayer player = ctx.getSender();
            // The sender is looked up inside the work handed to PacketRequests.enqueue, and a
            // missing sender drops the request with no reply.
            if (player != null) GuidanceService.requestDetail(player, msg.instanceKey);
        });
        ctx.setPacketHandled(true);
    }
}
