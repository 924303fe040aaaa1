// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.IntTag: a int NBT value.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        // New tag each call; Minecraft returns shared cached instances for -128 to 1024.
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public long getAsLong() {
        return (long) value;
    }

    @Override
    public int getAsInt() {
        return (int) value;
    }

    @Override
    public double getAsDouble() {
        return value;
    }

    @Override
    public String getAsString() {
        return value + "";
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof IntTag tag && tag.value == value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }
}
