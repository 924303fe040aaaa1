package dev.selradex.mcaquests.compat;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The world's Townstead settings: its systems, those switched off, and the need switches. */
public record TownsteadSettingsView(List<String> systems, Set<String> disabled, Map<String, Boolean> needSwitch) {

    /** Settings not reported: nothing is switched off. */
    public static final TownsteadSettingsView UNKNOWN = new TownsteadSettingsView(List.of(), Set.of(), Map.of());

    /** A reported view always lists systems; UNKNOWN lists none. */
    public boolean known() {
        return !systems.isEmpty();
    }

    public boolean systemEnabled(String system) {
        return !disabled.contains(system);
    }

    /** A need without a switch counts as on. */
    public boolean needEnabled(String needId) {
        return needSwitch.getOrDefault(needId, true);
    }
}
