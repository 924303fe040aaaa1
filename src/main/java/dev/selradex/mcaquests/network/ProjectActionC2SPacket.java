/*
 * Carries a player's join or donate request for one project copy to the server. Decode reads the
 * key, bounded by 512, and then the action, the same order encode writes them. The handler runs
 * ProjectManager.act on the server thread for the sending player.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.project.ProjectManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S: the player joins a project copy, or hands its sponsor what the donations still need. */
public record ProjectActionC2SPacket(String instanceKey, Action action) {

    public enum Action { JOIN, DONATE }

    public static void encode(ProjectActionC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.instanceKey, 512);
        buf.m_130068_(msg.action);
    }

    public static ProjectActionC2SPacket decode(FriendlyByteBuf buf) {
        return new ProjectActionC2SPacket(buf.m_130136_(512), buf.m_130066_(Action.class));
    }

    public static void handle(ProjectActionC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        PacketRequests.enqueue(ctx, () -> {
            ServerPlayer player = ctx.getSender();
            // With no sender there is no player to act for, so the request is dropped without a
            // reply.
            if (player != null) {
                ProjectManager.act(player, msg.instanceKey, msg.action);
            }
        });
        ctx.setPacketHandled(true);
    }
}
