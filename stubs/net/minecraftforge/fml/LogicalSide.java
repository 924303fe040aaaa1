// Stand-in for Forge 1.20.1 net.minecraftforge.fml.LogicalSide: the logical side an event runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;
}
