// Stand-in for Minecraft 1.20.1 net.minecraft.client.Options: the client's settings the mod reads.
package net.minecraft.client;

public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
}
