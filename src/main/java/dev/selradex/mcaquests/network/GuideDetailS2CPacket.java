/*
 * Sends the guide detail for one held request to the client, or an empty detail once that quest or
 * project is gone. Encode writes the key, bounded by MAX_KEY, and then the optional detail through
 * GuideDetail.encode. Decode reads them in the same order. The handler passes both the key and the
 * detail to QuestClientHandlers.setGuideDetail on the client thread.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.client.QuestClientHandlers;
import dev.selradex.mcaquests.quest.guidance.GuideDetail;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: the guide detail for the held request {@code instanceKey}; empty when that quest or project is gone. */
public record GuideDetailS2CPacket(String instanceKey, Optional<GuideDetail> detail) {
    private static final int MAX_KEY = 256;

    public static void encode(GuideDetailS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.instanceKey, MAX_KEY);
        buf.m_236835_(msg.detail, GuideDetail::encode);
    }

    public static GuideDetailS2CPacket decode(FriendlyByteBuf buf) {
        return new GuideDetailS2CPacket(buf.m_130136_(MAX_KEY), buf.m_236860_(GuideDetail::decode));
    }

    public static void handle(GuideDetailS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Both the key and the detail are handed on, so the handler also receives the key when the
        // detail is empty.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> QuestClientHandlers.setGuideDetail(msg.instanceKey, msg.detail)));
        ctx.setPacketHandled(true);
    }
}
