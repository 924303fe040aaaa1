package dev.selradex.mcaquests.compat;

/** Why the player may see a capability at all. */
public enum CapabilityEvidence {
    /** The replicated registry contains it. */
    REGISTRY_CONFIRMED,
    /** Declared by shipped text. */
    FLAVOR_DECLARED,
    /** Confirmed by the adapter. */
    ADAPTER_CONFIRMED
}
