// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.DoubleTag: a double NBT value.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    /**
     * This and getAsInt truncate toward zero; Minecraft floors, so -1.5 gives -1 here but -2
     * there.
     */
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
        return value + "d";
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof DoubleTag tag && tag.value == value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }
}
