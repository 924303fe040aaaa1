/*
 * Pairs a success flag with a message for client API commands; ok sets the flag true, refused sets
 * it false.
 */
package dev.selradex.mcaquests.api.client;

import net.minecraft.network.chat.Component;

public record ClientActionResult(boolean ok, Component message) {
    public static ClientActionResult ok(Component message) {
        return new ClientActionResult(true, message);
    }

    public static ClientActionResult refused(Component message) {
        return new ClientActionResult(false, message);
    }
}
