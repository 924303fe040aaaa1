/*
 * Carries the player's choice from a villager's quest menu to the server, where
 * QuestManager.menuAction applies it on the server side. The action travels through the buffer's
 * enum write and read, so both sides must share the same order of ACCEPT, DECLINE and TURN_IN.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.quest.QuestManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S: the player's answer in a villager's quest menu. */
public record QuestMenuActionC2SPacket(UUID villagerUuid, ResourceLocation questId, Action action) {

    public enum Action { ACCEPT, DECLINE, TURN_IN }

    public static void encode(QuestMenuActionC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.villagerUuid);
        buf.m_130085_(msg.questId);
        buf.m_130068_(msg.action);
    }

    public static QuestMenuActionC2SPacket decode(FriendlyByteBuf buf) {
        return new QuestMenuActionC2SPacket(buf.m_130259_(), buf.m_130281_(), buf.m_130066_(Action.class));
    }

    public static void handle(QuestMenuActionC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The sender is looked up inside the queued work, and the request is dropped without
        // effect when there is no sending player.
        PacketRequests.enqueue(ctx, () -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                QuestManager.menuAction(player, msg.villagerUuid, msg.questId, msg.action);
            }
        });
        ctx.setPacketHandled(true);
    }
}
