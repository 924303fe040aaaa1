/*
 * Sends the whole list of projects the player takes part in to the client, where
 * QuestClientHandlers.setProjectLog receives it on the client thread. The list goes out as a count
 * followed by each entry's own write and is read back by calling ProjectLogEntry.read that many
 * times. Entry write and read must therefore stay symmetric, or every later entry is misread.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.client.QuestClientHandlers;
import dev.selradex.mcaquests.project.ProjectLogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: the projects the player takes part in, sent whenever one of them changes. */
public record ProjectLogS2CPacket(List<ProjectLogEntry> projects) {

    public static void encode(ProjectLogS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.projects.size());
        msg.projects.forEach(entry -> entry.write(buf));
    }

    public static ProjectLogS2CPacket decode(FriendlyByteBuf buf) {
        // A count of zero decodes to an empty list, and no entry reads follow it.
        int size = buf.m_130242_();
        List<ProjectLogEntry> projects = new ArrayList<>(size);
        for (int i = 0; i < size; i++) projects.add(ProjectLogEntry.read(buf));
        return new ProjectLogS2CPacket(projects);
    }

    public static void handle(ProjectLogS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Queued for the main thread and run only on the client side.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> QuestClientHandlers.setProjectLog(msg.projects)));
        ctx.setPacketHandled(true);
    }
}
