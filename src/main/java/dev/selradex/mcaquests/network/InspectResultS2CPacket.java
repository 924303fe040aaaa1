/*
 * Sends the server's inspection verdict to the client, tagged with the sequence number the client
 * supplied in InspectTargetC2SPacket so the client can match each answer to its request. The
 * result goes on the wire as the verdict ordinal, the headline, a line count and then each line,
 * and decode reads them back in that same order.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.client.QuestClientHandlers;
import dev.selradex.mcaquests.quest.guidance.ActionLens;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: the inspection verdict for {@code sequence}. */
public record InspectResultS2CPacket(int sequence, ActionLens.Result result) {

    public static void encode(InspectResultS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.sequence);
        // The verdict travels as its ordinal, so both sides need the same constant order in
        // ActionLens.Verdict.
        buf.m_130130_(msg.result.verdict().ordinal());
        buf.m_130083_(msg.result.headline());
        buf.m_130130_(msg.result.lines().size());
        msg.result.lines().forEach(buf::m_130083_);
    }

    public static InspectResultS2CPacket decode(FriendlyByteBuf buf) {
        int sequence = buf.m_130242_();
        ActionLens.Verdict verdict = ActionLens.Verdict.byOrdinal(buf.m_130242_());
        Component headline = buf.m_130238_();
        int count = buf.m_130242_();
        // Decoding accepts 0 to 3 lines and throws DecoderException otherwise, for example on a
        // count of 4, before any list is allocated; encode writes every line, so a sender must
        // keep results within three lines.
        if (count < 0 || count > 3) throw new DecoderException("lens line count out of bounds: " + count);
        List<Component> lines = new ArrayList<>(count);
        for (int i = 0; i < count; i++) lines.add(buf.m_130238_());
        return new InspectResultS2CPacket(sequence, new ActionLens.Result(verdict, headline, lines));
    }

    public static void handle(InspectResultS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The work is queued and then runs only on the client dist, handing sequence and result to
        // QuestClientHandlers.setLensResult.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> QuestClientHandlers.setLensResult(msg.sequence, msg.result)));
        ctx.setPacketHandled(true);
    }
}
