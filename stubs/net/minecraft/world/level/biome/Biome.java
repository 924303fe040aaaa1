// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.biome.Biome: a biome; which one is told by its registry holder.
package net.minecraft.world.level.biome;

public final class Biome {
}
