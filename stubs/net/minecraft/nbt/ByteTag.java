// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ByteTag: a byte NBT value.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        // Allocates on every call; Minecraft returns shared cached instances, so == between equal
        // tags differs.
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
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
        return value + "b";
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ByteTag tag && tag.value == value;
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(value);
    }
}
