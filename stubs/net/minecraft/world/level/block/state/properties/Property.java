// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.Property: a named block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** The values in order; the first is a block's default unless the block says otherwise. */
    public abstract Collection<T> getPossibleValues();

    public abstract String getName(T value);

    @Override
    public String toString() {
        return "Property{name=" + name + ", clazz=" + valueClass + ", values=" + getPossibleValues() + "}";
    }
}
