/*
 * Carries a client's request for a quest's area to the server, naming the villager by UUID and the
 * quest by id; the server passes both to QuestManager.sendQuestArea for the sending player.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.quest.QuestManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record QuestAreaRequestC2SPacket(UUID villagerUuid, ResourceLocation questId) {

    public static void encode(QuestAreaRequestC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.villagerUuid);
        buf.m_130085_(msg.questId);
    }

    public static QuestAreaRequestC2SPacket decode(FriendlyByteBuf buf) {
        return new QuestAreaRequestC2SPacket(buf.m_130259_(), buf.m_130281_());
    }

    public static void handle(QuestAreaRequestC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The sender is read inside the queued work, and a null sender means the request is
        // dropped without any reply.
        PacketRequests.enqueue(ctx, () -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                QuestManager.sendQuestArea(player, msg.villagerUuid, msg.questId);
            }
        });
        ctx.setPacketHandled(true);
    }
}
