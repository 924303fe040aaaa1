// Stand-in for brigadier 1.1.8 com.mojang.brigadier.arguments.ArgumentType: reads one argument's value from its word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String text) throws CommandSyntaxException;

    /** True when the argument takes the rest of the line rather than one word. */
    default boolean greedy() {
        return false;
    }
}
