package dev.selradex.mcaquests.quest.situation;

/** What a {@link TriggerSignal} reports about a village. */
public enum SituationSignalType {
    /** The bands villagers are in for one survival need. */
    TOWNSTEAD_NEED,
    /** Villagers collapsing from exhaustion. */
    TOWNSTEAD_COLLAPSE,
    TOWNSTEAD_PROFESSION_TIER,
    TOWNSTEAD_SPIRIT,
    TOWNSTEAD_CALENDAR_TRANSITION,
    TOWNSTEAD_SCHEDULE_DISRUPTION
}
