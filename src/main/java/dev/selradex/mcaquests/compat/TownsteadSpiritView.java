package dev.selradex.mcaquests.compat;

/** A village's spirit points and tier as Townstead reports them. */
public record TownsteadSpiritView(int points, int tier) {
}
