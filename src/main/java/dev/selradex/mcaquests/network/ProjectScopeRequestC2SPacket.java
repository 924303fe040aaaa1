/*
 * Answers a client's request to see a project copy's area. On the server thread, it looks up the
 * copy's state by instance key and resolves the level for that state. It then computes the scope
 * geometry and sends it as a QuestAreaS2CPacket with no villager, only to the requesting player.
 * If the sender, the saved state or the level is missing, the request ends without a reply.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.project.ProjectManager;
import dev.selradex.mcaquests.project.scope.ScopeGeometry;
import dev.selradex.mcaquests.project.state.ProjectSavedData;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.quest.guidance.TaskGuide;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C2S: "show area" for a project copy. The server answers with the copy's scope as a
 * {@link QuestAreaS2CPacket} without a villager: its anchor, radius and dimension, measured across the ground.
 */
public record ProjectScopeRequestC2SPacket(String instanceKey) {

    public static void encode(ProjectScopeRequestC2SPacket msg, FriendlyByteBuf buf) {
        // Encode and decode share the 256 bound on the key.
        buf.m_130072_(msg.instanceKey, 256);
    }

    public static ProjectScopeRequestC2SPacket decode(FriendlyByteBuf buf) {
        return new ProjectScopeRequestC2SPacket(buf.m_130136_(256));
    }

    public static void handle(ProjectScopeRequestC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        PacketRequests.enqueue(ctx, () -> {
            ServerPlayer player = ctx.getSender();
            // Each step yields null when the step before did, so the single level check below
            // covers a missing player, an unknown key and a missing level.
            ProjectState state = player == null ? null : ProjectSavedData.get(player.m_20194_()).state(msg.instanceKey);
            ServerLevel level = state == null ? null : ProjectManager.levelOf(player.m_20194_(), state);
            if (level != null) {
                ScopeGeometry area = ProjectManager.geometry(level, state, 0);
                // The anchor and radius come from the computed geometry, while the dimension and
                // project id come from the saved state.
                QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new QuestAreaS2CPacket(
                        TaskGuide.NO_VILLAGER, state.projectId(), state.anchorDimension(), area.anchor(),
                        area.radius(), true));
            }
        });
        ctx.setPacketHandled(true);
    }
}
