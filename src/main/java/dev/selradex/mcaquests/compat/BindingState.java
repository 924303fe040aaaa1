/*
 * Four binding states; the declaration order fixes each constant's ordinal.
 */
package dev.selradex.mcaquests.compat;

public enum BindingState {
    ABSENT,
    PARTIAL,
    NOT_READY,
    BOUND
}
