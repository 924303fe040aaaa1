// Stand-in for Minecraft 1.20.1 net.minecraft.server.Bootstrap: fills the built-in registries once.
package net.minecraft.server;

public final class Bootstrap {
    private static volatile boolean done;
    private static boolean started;

    private Bootstrap() {
    }

    /** Loads Blocks, Items and EntityType, whose static fields register the vanilla entries. */
    public static void bootStrap() {
        if (done) {
            return;
        }
        synchronized (Bootstrap.class) {
            if (started) {
                return; // re-entered while loading on this thread
            }
            started = true;
            load("net.minecraft.world.level.block.Blocks");
            load("net.minecraft.world.item.Items");
            load("net.minecraft.world.entity.EntityType");
            done = true;
        }
    }

    private static void load(String name) {
        try {
            Class.forName(name, true, Bootstrap.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
