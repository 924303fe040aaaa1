// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.SoundInstance: one playing sound.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
