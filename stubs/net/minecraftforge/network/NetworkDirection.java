// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkDirection: which way a play packet travels.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
