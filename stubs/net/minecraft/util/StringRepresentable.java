// Stand-in for Minecraft 1.20.1 net.minecraft.util.StringRepresentable: an enum value with a serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
