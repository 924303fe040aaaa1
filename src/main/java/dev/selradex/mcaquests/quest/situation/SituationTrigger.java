/*
 * Contract for a trigger that reports its type and signal kind and tests whether a given signal
 * matches.
 */
package dev.selradex.mcaquests.quest.situation;

public interface SituationTrigger {

    SituationTriggerType<?> type();

    SituationSignalType signalType();

    boolean matches(TriggerSignal signal);
}
