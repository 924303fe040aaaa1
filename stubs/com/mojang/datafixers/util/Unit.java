// Stand-in for DataFixerUpper 6 com.mojang.datafixers.util.Unit: the single "nothing" value.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE;

    @Override
    public String toString() {
        return "Unit";
    }
}
