// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.StringTag: a string NBT value.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    /** valueOf */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    /** The raw string, as vanilla StringTag answers it (toString gives the quoted SNBT form). */
    @Override
    public String getAsString() {
        return value;
    }

    /** The SNBT form of any tag: strings quoted, everything else as getAsString gives it. */
    static String snbt(Tag tag) {
        return tag instanceof StringTag string ? quote(string.value) : tag.getAsString();
    }

    static String quote(String text) {
        StringBuilder builder = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.append('"').toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof StringTag tag && tag.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
