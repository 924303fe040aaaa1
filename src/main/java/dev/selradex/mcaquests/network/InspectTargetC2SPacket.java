/*
 * Carries a client's inspect request to the server, either for an entity by id or for a block
 * position and face. The server resolves the target in the sender's level, asks ActionLens for a
 * verdict, and replies to that player alone with an InspectResultS2CPacket that echoes the
 * request's sequence.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.quest.guidance.ActionLens;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C2S: asks the server to inspect a target. An entity is meant when {@code entityId >= 0}; otherwise
 * the block at {@code pos}/{@code face} is inspected and {@code entityId == -1}. The server looks the
 * entity up itself and answers with an {@link InspectResultS2CPacket}.
 */
public record InspectTargetC2SPacket(int sequence, int entityId, BlockPos pos, Direction face) {

    /**
     * The block fields are filler here; handle ignores them whenever entityId is non-negative.
     */
    public static InspectTargetC2SPacket entity(int sequence, int entityId) {
        return new InspectTargetC2SPacket(sequence, entityId, BlockPos.f_121853_, Direction.UP);
    }

    public static InspectTargetC2SPacket block(int sequence, BlockPos pos, Direction face) {
        return new InspectTargetC2SPacket(sequence, -1, pos, face);
    }

    public static void encode(InspectTargetC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.sequence);
        // Shifting by one sends the block marker -1 as 0, and decode subtracts one to restore it;
        // for example, entity 7 is sent as 8.
        buf.m_130130_(msg.entityId + 1); // -1 -> 0
        buf.m_130064_(msg.pos);
        buf.m_130068_(msg.face);
    }

    public static InspectTargetC2SPacket decode(FriendlyByteBuf buf) {
        return new InspectTargetC2SPacket(
                buf.m_130242_(), buf.m_130242_() - 1, buf.m_130135_(), buf.m_130066_(Direction.class));
    }

    public static void handle(InspectTargetC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        PacketRequests.enqueue(ctx, () -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            ActionLens.Result result;
            if (msg.entityId >= 0) {
                Entity target = player.m_9236_().m_6815_(msg.entityId);
                // An id that resolves to nothing, or to the player's own entity, yields UNRELATED
                // instead of an inspection.
                result = (target == null || target == player)
                        ? ActionLens.Result.UNRELATED
                        : ActionLens.inspectEntity(player, target);
            } else {
                result = ActionLens.inspectBlock(player, msg.pos, msg.face);
            }
            // The reply reuses msg.sequence so the client can pair it with its request.
            QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new InspectResultS2CPacket(msg.sequence, result));
        });
        ctx.setPacketHandled(true);
    }
}
