/*
 * Carries a player's hint question about one quest instance to a given villager; the server
 * forwards the villager, the instance key and the question to QuestManager.askHint.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.api.guide.HintQuestion;
import dev.selradex.mcaquests.quest.QuestManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: ask the villager a {@link HintQuestion} about the quest instance identified by {@code instanceKey}.
 */
public record QuestHintC2SPacket(UUID villagerUuid, String instanceKey, HintQuestion question) {

    /**
     * Used as the bound for both writing and reading the key, so both sides must agree on it.
     */
    private static final int MAX_KEY = 256;

    public static void encode(QuestHintC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.villagerUuid);
        buf.m_130072_(msg.instanceKey, MAX_KEY);
        // The question is sent as its ordinal and rebuilt with HintQuestion.byOrdinal, so both
        // sides need the same constant order.
        buf.m_130130_(msg.question.ordinal());
    }

    public static QuestHintC2SPacket decode(FriendlyByteBuf buf) {
        return new QuestHintC2SPacket(
                buf.m_130259_(), buf.m_130136_(MAX_KEY), HintQuestion.byOrdinal(buf.m_130242_()));
    }

    public static void handle(QuestHintC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        PacketRequests.enqueue(ctx, () -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                // Nothing runs without a sender; otherwise the question goes straight to
                // QuestManager.
                QuestManager.askHint(player, msg.villagerUuid, msg.instanceKey, msg.question);
            }
        });
        ctx.setPacketHandled(true);
    }
}
