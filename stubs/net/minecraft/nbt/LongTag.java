// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.LongTag: a long NBT value.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        // New tag each call; Minecraft returns shared cached instances for -128 to 1024.
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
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
        return value + "L";
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof LongTag tag && tag.value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }
}
