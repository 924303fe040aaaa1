/*
 * Carries a list of villager UUIDs from server to client for quest highlighting. build caps the
 * list at MAX_ENTRIES. encode writes a VarInt count and then each UUID. decode reads that count,
 * rejects anything outside 0..MAX_ENTRIES, and only then reads the UUIDs. Because both sides share
 * one limit, any packet made by build passes decode.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.McaQuests;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record QuestHighlightSyncS2CPacket(List<UUID> villagers) implements CustomPacketPayload {
    public static final Type<QuestHighlightSyncS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mcaquests", "highlight_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, QuestHighlightSyncS2CPacket> STREAM_CODEC = CustomPacketPayload.codec(
            QuestHighlightSyncS2CPacket::encode,
            buf -> decode(buf)
    );

    /**
     * Maximum number of villager targets per packet; the decoder accepts the same range.
     */
    public static final int MAX_ENTRIES = 4096;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Build a packet from a target collection, truncating to {@link #MAX_ENTRIES} with a loud
     * warning instead of producing a packet the client will reject.
     */
    public static QuestHighlightSyncS2CPacket build(Collection<UUID> villagers) {
        if (villagers.size() <= MAX_ENTRIES) {
            // List.copyOf detaches the packet from the caller's collection and makes it immutable.
            return new QuestHighlightSyncS2CPacket(List.copyOf(villagers));
        }
        McaQuests.LOGGER.warn(
                "Quest highlight sync had {} villagers; truncating to {}. Some quest targets will not glow for this player.",
                villagers.size(), MAX_ENTRIES);
        // Keeps the first 4096 in the collection's iteration order; for example, 5000 villagers
        // sends 4096 and drops 904.
        return new QuestHighlightSyncS2CPacket(List.copyOf(villagers.stream().limit(MAX_ENTRIES).toList()));
    }

    public static void encode(QuestHighlightSyncS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeCollection(msg.villagers, (b, uuid) -> b.writeUUID(uuid));
    }

    public static QuestHighlightSyncS2CPacket decode(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // Checking before allocating stops a forged count, such as a few billion, from sizing a
        // huge ArrayList; a negative count is rejected here too.
        if (size < 0 || size > MAX_ENTRIES) {
            throw new DecoderException("Quest highlight sync declared " + size + " villagers (allowed 0.." + MAX_ENTRIES + ")");
        }
        List<UUID> villagers = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            villagers.add(buf.readUUID());
        }
        // Wraps the result immutably, matching what build produces.
        return new QuestHighlightSyncS2CPacket(List.copyOf(villagers));
    }
}
