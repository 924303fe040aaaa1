/*
 * Sends a sponsor villager's project menu to the client: the villager's UUID and name, then one
 * Card per project. Each card holds the project's menu status, its log entry and whether its
 * current phase takes donations. Encode writes the header, the card count and then each card.
 * Decode reads those fields in the same order and hands the finished packet to
 * QuestClientHandlers.showProjectMenu on the client thread.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.client.QuestClientHandlers;
import dev.selradex.mcaquests.project.ProjectLogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: the projects a sponsor villager puts to the player, each with where it stands for them. */
public record ProjectMenuS2CPacket(UUID villagerUuid, Component villagerName, List<Card> cards) {

    /** One project of the menu; {@code donations} when its current phase takes donations. */
    public record Card(ProjectMenuStatus status, ProjectLogEntry project, boolean donations) {
    }

    public static void encode(ProjectMenuS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.villagerUuid);
        buf.m_130083_(msg.villagerName);
        buf.m_130130_(msg.cards.size());
        // Each card is written as status, project entry, then donations flag; decode relies on
        // exactly this order.
        for (Card card : msg.cards) {
            buf.m_130068_(card.status);
            card.project.write(buf);
            buf.writeBoolean(card.donations);
        }
    }

    public static ProjectMenuS2CPacket decode(FriendlyByteBuf buf) {
        UUID villager = buf.m_130259_();
        Component name = buf.m_130238_();
        int size = buf.m_130242_();
        List<Card> cards = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so this reads the status, then the entry,
            // then the flag, mirroring encode.
            cards.add(new Card(buf.m_130066_(ProjectMenuStatus.class), ProjectLogEntry.read(buf), buf.readBoolean()));
        }
        return new ProjectMenuS2CPacket(villager, name, cards);
    }

    public static void handle(ProjectMenuS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The whole packet goes to the client handler, so it sees the villager and every card
        // together.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> QuestClientHandlers.showProjectMenu(msg)));
        ctx.setPacketHandled(true);
    }
}
