// Stand-in for brigadier 1.1.8 com.mojang.brigadier.exceptions.CommandSyntaxException: input that does not parse or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
