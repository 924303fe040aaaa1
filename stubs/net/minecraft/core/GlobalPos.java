// Stand-in for Minecraft 1.20.1 net.minecraft.core.GlobalPos: a block position in a given dimension.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    @Override
    public String toString() {
        return dimension + " " + pos;
    }
}
