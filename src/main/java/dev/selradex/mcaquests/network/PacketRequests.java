package dev.selradex.mcaquests.network;

import net.minecraftforge.network.NetworkEvent;

/** Runs a client request's work on the server thread, where player and world state may be touched. */
final class PacketRequests {
    private PacketRequests() {}

    static void enqueue(NetworkEvent.Context ctx, Runnable work) {
        ctx.enqueueWork(work);
    }
}
