/*
 * Carries progress acknowledgement lines from server to client, where
 * QuestClientHandlers.showProgress displays them; the lines are written and read through
 * ObjectiveGuide's shared line helpers.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.client.QuestClientHandlers;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: progress acknowledgement lines shown to the player, capped at 8 lines.
 */
public record ProgressAckS2CPacket(List<Component> lines) {

    /**
     * The canonical constructor caps and copies on every construction, decode included: a list of
     * 10 keeps only its first ObjectiveGuide.MAX_LINES entries, and later changes to the caller's
     * list do not reach the packet. List.copyOf throws on a null element.
     */
    public ProgressAckS2CPacket {
        lines = lines.size() > ObjectiveGuide.MAX_LINES
                ? List.copyOf(lines.subList(0, ObjectiveGuide.MAX_LINES)) : List.copyOf(lines);
    }

    public static void encode(ProgressAckS2CPacket msg, FriendlyByteBuf buf) {
        ObjectiveGuide.writeLines(buf, msg.lines);
    }

    public static ProgressAckS2CPacket decode(FriendlyByteBuf buf) {
        return new ProgressAckS2CPacket(ObjectiveGuide.readLines(buf));
    }

    public static void handle(ProgressAckS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> QuestClientHandlers.showProgress(msg.lines)));
        ctx.setPacketHandled(true);
    }
}
