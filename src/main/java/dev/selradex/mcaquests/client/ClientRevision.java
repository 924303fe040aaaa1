package dev.selradex.mcaquests.client;

/**
 * A counter of client-cache rebuilds, so client code can tell whether cached
 * work is still current without rebuilding every frame.
 *
 * <p>Bumped under a lock; read without one.</p>
 */
public final class ClientRevision {
    /**
     * Replaced with a fresh object on every rebuild, so it can be compared by
     * identity.
     *
     * <p>{@code volatile} so a reader on another thread sees the current
     * token.</p>
     */
    private static volatile Object token = new Object();
    /**
     * Volatile gives readers the latest count, but ++ is not atomic. bump is synchronized so that
     * concurrent rebuilds cannot lose a count.
     */
    private static volatile long number;

    private ClientRevision() {}

    /** Increments once per cache rebuild. */
    public static long number() {
        return number;
    }

    /** The current token. */
    public static Object token() {
        return token;
    }

    /** Records one rebuild. */
    static synchronized void bump() {
        number++;
        token = new Object();
    }
}
