package dev.selradex.mcaquests.compat;

/** One diagnostic step of a backend probe: what was checked, whether it passed, and what was seen. */
public record ProbeStep(String name, boolean passed, String detail) {}
