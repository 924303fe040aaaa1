package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.client.QuestClientHandlers;
import dev.selradex.mcaquests.quest.QuestLogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: every quest the player holds, as journal cards; replaces what the client had. */
public record QuestLogSyncS2CPacket(List<QuestLogEntry> entries) {

    private static final int MAX_ENTRIES = 256;

    public static void encode(QuestLogSyncS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entries.size());
        msg.entries.forEach(entry -> QuestLogEntry.encode(buf, entry));
    }

    public static QuestLogSyncS2CPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        if (count < 0 || count > MAX_ENTRIES) {
            throw new DecoderException("quest log entry count out of bounds: " + count);
        }
        List<QuestLogEntry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(QuestLogEntry.decode(buf));
        }
        return new QuestLogSyncS2CPacket(List.copyOf(entries));
    }

    public static void handle(QuestLogSyncS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> QuestClientHandlers.setQuestLog(msg.entries)));
        ctx.setPacketHandled(true);
    }
}
