// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.Structure: a structure type; which one is told by its registry holder.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
