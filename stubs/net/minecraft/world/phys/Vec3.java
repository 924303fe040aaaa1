// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.Vec3: an exact x/y/z point.
package net.minecraft.world.phys;

import net.minecraft.core.Position;

public class Vec3 implements Position {
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public double x() {
        return x;
    }

    @Override
    public double y() {
        return y;
    }

    @Override
    public double z() {
        return z;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Vec3 vec && Double.compare(vec.x, x) == 0
                && Double.compare(vec.y, y) == 0 && Double.compare(vec.z, z) == 0;
    }

    /**
     * Hash values differ from Minecraft's Vec3, which combines the bits of x, y and z without the
     * starting 1 that Objects.hash adds, but equal vectors still hash equal here.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
