package dev.selradex.mcaquests.compat;

/** What happened when Quests asked Townstead to change something. */
public enum TownsteadMutationResult {
    /** The change was made. */
    APPLIED,
    /** Townstead accepted the request but nothing changed, e.g. a capped or maxed track. */
    NO_EFFECT,
    /** Townstead failed, is absent, or does not grant the capability. */
    UNAVAILABLE
}
