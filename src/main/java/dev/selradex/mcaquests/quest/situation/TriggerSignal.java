package dev.selradex.mcaquests.quest.situation;

import java.util.Map;
import java.util.UUID;

/**
 * One reading about a village, offered to every situation trigger.
 *
 * @param subject what was read, e.g. the need id {@code townstead:hunger}
 * @param states  each villager of the village read, and its state, e.g. the need's band
 */
public record TriggerSignal(SituationSignalType type, VillagePlace place, String subject, Map<UUID, String> states) {

    public TriggerSignal {
        states = Map.copyOf(states);
    }
}
