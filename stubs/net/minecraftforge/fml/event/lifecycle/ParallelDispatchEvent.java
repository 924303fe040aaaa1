// Stand-in for Forge 1.20.1 net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent: a MOD-bus lifecycle event with enqueueWork.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    /**
     * Runs the work at once: the launcher posts lifecycle events on the thread that stands for the main thread.
     * A failure propagates to the launcher, as Forge reports it as a loading error.
     */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
