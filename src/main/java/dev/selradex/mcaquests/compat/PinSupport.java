/*
 * Pin support levels; pinAvailability reports any backend with NONE as unable to pin.
 */
package dev.selradex.mcaquests.compat;

public enum PinSupport { NONE, SESSION, PERSISTENT }
