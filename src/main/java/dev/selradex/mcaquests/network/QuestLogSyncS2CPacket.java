/*
 * Sends the client the player's full quest list and the archive of finished quests, which the
 * client handler installs in place of what it had. Both lists are count-prefixed. Decode rejects a
 * count outside 0..256 and hands back unmodifiable lists.
 */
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

/** S2C: every quest the player holds, as journal cards, and the archive of finished ones; replaces what the client had. */
public record QuestLogSyncS2CPacket(List<QuestLogEntry> entries, List<JournalArchiveEntry> archive) {

    /**
     * Upper bound for each list count that decode accepts; encode trims the archive to it.
     */
    private static final int MAX_ENTRIES = 256;

    public static void encode(QuestLogSyncS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entries.size());
        msg.entries.forEach(entry -> QuestLogEntry.encode(buf, entry));
        // The count and the stream use the same limit, so a 300-line archive is sent as 256 lines
        // with a count of 256.
        buf.m_130130_(Math.min(msg.archive.size(), MAX_ENTRIES));
        msg.archive.stream().limit(MAX_ENTRIES).forEach(line -> {
            buf.m_130085_(line.questId());
            buf.m_130083_(line.questTitle());
            buf.m_130130_(line.count());
        });
    }

    public static QuestLogSyncS2CPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // A negative or oversized count aborts decoding with a DecoderException before any list is
        // allocated, so the ArrayList capacity always stays within 0..256.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new DecoderException("quest log entry count out of bounds: " + count);
        }
        List<QuestLogEntry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(QuestLogEntry.decode(buf));
        }
        int archived = buf.m_130242_();
        if (archived < 0 || archived > MAX_ENTRIES) {
            throw new DecoderException("journal archive count out of bounds: " + archived);
        }
        List<JournalArchiveEntry> archive = new ArrayList<>(archived);
        for (int i = 0; i < archived; i++) {
            // Each archive line is read as id, title and count, matching the order encode writes
            // them.
            archive.add(new JournalArchiveEntry(buf.m_130281_(), buf.m_130238_(), buf.m_130242_()));
        }
        // List.copyOf makes both lists unmodifiable before they reach the client handler.
        return new QuestLogSyncS2CPacket(List.copyOf(entries), List.copyOf(archive));
    }

    public static void handle(QuestLogSyncS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> QuestClientHandlers.setQuestLog(msg.entries, msg.archive)));
        ctx.setPacketHandled(true);
    }
}
