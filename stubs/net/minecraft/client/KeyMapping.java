// Stand-in for Minecraft 1.20.1 net.minecraft.client.KeyMapping: placeholder until the client stand-in is written.
package net.minecraft.client;

public class KeyMapping {
}
