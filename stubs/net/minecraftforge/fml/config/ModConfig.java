// Stand-in for Forge 1.20.1 net.minecraftforge.fml.config.ModConfig: the kinds of config a mod registers.
package net.minecraftforge.fml.config;

public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT
    }
}
