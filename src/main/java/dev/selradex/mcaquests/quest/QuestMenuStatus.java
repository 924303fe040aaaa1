package dev.selradex.mcaquests.quest;

/**
 * The five descriptive states a quest-giving menu view can be in.
 */
public enum QuestMenuStatus {
    /**
     * Renaming or reordering constants changes their name() and ordinal() values.
     */
    NO_QUESTS,
    OFFER,
    IN_PROGRESS,
    READY,
    BLOCKED
}
