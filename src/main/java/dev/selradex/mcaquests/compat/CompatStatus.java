package dev.selradex.mcaquests.compat;

/** Health of a compatibility adapter. */
public enum CompatStatus { ABSENT, DISABLED, PARTIAL, FULL, AMBIGUOUS }
