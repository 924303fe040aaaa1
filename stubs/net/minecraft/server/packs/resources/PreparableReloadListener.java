// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.PreparableReloadListener: a data reload step (prepare, then apply).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /**
     * Prepares on the background executor, waits at the barrier, then applies on the game executor.
     * A synchronous reload passes CompletableFuture::completedFuture as the barrier and Runnable::run as both executors.
     */
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
                                   ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
