/*
 * Carries one quest's work zone from server to client. Encode writes the six record fields in
 * order, decode reads them back in that same order, and handle queues the client-side display on
 * the main thread.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.client.QuestClientHandlers;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: the work zone of a held quest, in answer to {@link QuestAreaRequestC2SPacket}.
 *
 * @param horizontal whether height is ignored (village zones) rather than a sphere
 */
public record QuestAreaS2CPacket(UUID villagerUuid, ResourceLocation questId, ResourceLocation dimension,
                                 BlockPos center, int radius, boolean horizontal) {

    /**
     * The write order here is the wire format; decode must read the same six values in the same
     * sequence, or every later field is misread.
     */
    public static void encode(QuestAreaS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.villagerUuid);
        buf.m_130085_(msg.questId);
        buf.m_130085_(msg.dimension);
        buf.m_130064_(msg.center);
        buf.m_130130_(msg.radius);
        buf.writeBoolean(msg.horizontal);
    }

    public static QuestAreaS2CPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads follow the write order;
        // the two identical resource-location reads fill questId first, then dimension.
        return new QuestAreaS2CPacket(buf.m_130259_(), buf.m_130281_(), buf.m_130281_(), buf.m_130135_(),
                buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(QuestAreaS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork moves the call off the network thread, and DistExecutor invokes showArea
        // only on the client dist.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> QuestClientHandlers.showArea(msg)));
        ctx.setPacketHandled(true);
    }
}
