package dev.selradex.mcaquests.compat;

/** Whether a villager is scheduled to work now, and whether it is at work. */
public record TownsteadShiftView(boolean onShift, boolean atWork) {
}
