// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NumericTag: a number tag readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract double getAsDouble();

    public byte getAsByte() {
        return (byte) getAsLong();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
