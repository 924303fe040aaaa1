package dev.selradex.mcaquests.compat;

/** A map backend's health, as its diagnostics report it. */
public enum MapBackendStatus { ABSENT, NOT_READY, READY, FAILED }
