package dev.selradex.mcaquests.quest;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.data.BuiltinPack;
import dev.selradex.mcaquests.data.QuestRegistry;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * The reviewed objective corrections that MCA: Quests 1.8.1 made to quests it already shipped. A
 * held copy whose saved objective matches the reviewed earlier form, while the loaded definition
 * matches the corrected form, has its accepted fingerprints upgraded instead of being paused as
 * "definition changed".
 *
 * <p>The before and after payloads are fixed below as the corrections shipped, and both
 * fingerprints are derived from them at runtime through
 * {@link BundledObjectiveMigrations#fingerprint}. The progress of the held quest is kept.
 *
 * <p>Each entry is applied at most once per held quest: once applied, its
 * {@link ActiveQuest#hasContentMigration mark} is recorded and the entry is skipped from then on.
 *
 * <p>A quest whose definition comes from a source other than the bundled pack is left untouched, as
 * is one whose objectives do not match both sides of the correction.
 */
public final class BundledCompatibleMigrations {

    /**
     * The mark recorded once the 1.8.1 ordinary-torches correction has been applied.
     */
    public static final String ORDINARY_TORCHES_1_8_1 = "1.8.1/ordinary-torches";

    /**
     * One reviewed objective correction and the mark recorded once it is applied.
     */
    public record Entry(ResourceLocation questId, int index, String before, String after, String mark) {
    }

    /**
     * What reconciliation did.
     */
    public enum Result {
        /**
         * No pending bundled correction covers this quest.
         */
        NOT_LISTED,
        /**
         * Already aligned: no correction was needed.
         */
        CURRENT,
        /**
         * The correction was applied and its mark recorded.
         */
        UPGRADED,
        /**
         * The objectives do not match the reviewed correction, so the quest is left untouched.
         */
        UNRECOGNIZED
    }

    /**
     * Filled only by the static block below; each quest's entries keep their registration order.
     */
    private static final Map<ResourceLocation, List<Entry>> ENTRIES = new LinkedHashMap<>();

    static {
        put(new Entry(
                new ResourceLocation("mcaquests", "guard_torch_the_dark"),
                0,
                "{\"type\":\"mcaquests:build_near_location\",\"block\":\"minecraft:torch\","
                        + "\"location\":{\"anchor\":\"home_village\"},\"radius\":24,\"count\":12}",
                "{\"type\":\"mcaquests:build_near_location\",\"tag\":\"mcaquests:ordinary_torches\","
                        + "\"location\":{\"anchor\":\"home_village\"},\"radius\":24,\"count\":12}",
                ORDINARY_TORCHES_1_8_1
        ));
    }

    /**
     * One log line per held quest and condition, whatever the verdict.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private BundledCompatibleMigrations() {
    }

    private static void put(Entry entry) {
        ENTRIES.computeIfAbsent(entry.questId(), ignored -> new ArrayList<>()).add(entry);
    }

    public static List<Entry> entries(ResourceLocation questId) {
        return ENTRIES.getOrDefault(questId, List.of());
    }

    /**
     * The quest ids that have a bundled correction.
     */
    public static Set<ResourceLocation> questIds() {
        // A read-only view: callers cannot add or remove quest ids through it.
        return Collections.unmodifiableSet(ENTRIES.keySet());
    }

    /**
     * Reconciles one held quest against the definition its id now carries.
     */
    public static Result reconcile(ActiveQuest active, QuestDefinition resolved) {
        List<Entry> entries = ENTRIES.get(active.questId());
        // Quests with no registered correction return before the try, so their check can never
        // fail.
        if (entries == null) {
            return Result.NOT_LISTED;
        }
        try {
            Result result = Result.NOT_LISTED;
            for (Entry entry : entries) {
                if (active.hasContentMigration(entry.mark())) {
                    continue;
                }
                // Each unmarked entry overwrites the result, so the last one's verdict is
                // returned. If every entry is already marked, the result stays NOT_LISTED. An
                // upgrade changes the held fingerprints, so later entries are checked against the
                // upgraded list.
                result = decide(active, entry, resolved);
            }
            return result;
        } catch (RuntimeException | LinkageError failure) {
            // Any failure while checking leaves the quest as it was.
            if (REPORTED.add(active.questId() + " threw")) {
                McaQuests.LOGGER.error(
                        "[MCA: Quests] Could not check a held copy of '{}' against its 1.8.1 correction; it is left as it was",
                        active.questId(),
                        failure
                );
            }
            // LinkageError is caught too, so a class that fails to load also leaves the quest
            // paused instead of propagating.
            return Result.UNRECOGNIZED;
        }
    }

    private static Result decide(ActiveQuest active, Entry entry, QuestDefinition resolved) {
        List<String> accepted = active.objectiveFingerprints();
        List<String> current = QuestDrift.fingerprints(resolved);
        // A held quest with no saved fingerprints, or one already matching, needs no correction
        // and records no mark.
        if (accepted.isEmpty() || QuestDrift.compatible(accepted, current)) {
            return Result.CURRENT;
        }

        // The objective changed underneath a held quest. The correction only applies to a
        // definition that comes from the bundled pack.
        String source = QuestRegistry.sourceOf(active.questId()).orElse(null);
        if (!BuiltinPack.isBundledSource(source)) {
            return unrecognized(active, "its definition comes from '" + source
                    + "', not from MCA: Quests itself, so the bundled correction does not apply");
        }

        // Both fingerprints are derived again on every call rather than stored.
        Optional<String> before = BundledObjectiveMigrations.fingerprint(entry.before());
        Optional<String> after = BundledObjectiveMigrations.fingerprint(entry.after());
        int index = entry.index();
        if (before.isEmpty() || after.isEmpty()) {
            return unrecognized(active, "its reviewed objective " + index + " cannot be read here");
        }
        // The bounds check comes first so a shorter definition is reported instead of throwing.
        if (index >= current.size() || !after.get().equals(current.get(index))) {
            return unrecognized(active, "the loaded definition is not the one 1.8.1 ships at objective " + index);
        }
        // Both sides must match: the loaded definition is the corrected form and the saved
        // objective is the earlier form.
        if (index >= accepted.size() || !before.get().equals(accepted.get(index))) {
            return unrecognized(active, "its saved objective " + index + " is not the reviewed earlier one");
        }

        // Only the reviewed objective may differ: after replacing it, the rest of the quest must
        // match the resolved definition.
        List<String> upgraded = new ArrayList<>(accepted);
        // The slot takes the loaded fingerprint, which the check above proved equal to the
        // corrected one.
        upgraded.set(index, current.get(index));
        if (!QuestDrift.compatible(upgraded, current)) {
            return unrecognized(active, "another of its objectives changed as well");
        }
        // Fingerprints and mark change only here, after every check has passed, so a rejected
        // quest is never half-upgraded.
        active.setObjectiveFingerprints(upgraded);
        active.addContentMigration(entry.mark());
        if (REPORTED.add(active.questId() + " upgraded")) {
            McaQuests.LOGGER.info(
                    "[MCA: Quests] Upgraded a held copy of '{}' to its corrected 1.8.1 objective {}; its progress is kept. (Logged once per quest.)",
                    active.questId(),
                    index
            );
        }
        return Result.UPGRADED;
    }

    private static Result unrecognized(ActiveQuest active, String why) {
        // The reason is part of the key, so each distinct reason for one quest logs once. The set
        // is never cleared.
        if (REPORTED.add(active.questId() + " unrecognized " + why)) {
            McaQuests.LOGGER.warn(
                    "[MCA: Quests] A held copy of '{}' was not given its 1.8.1 correction: {}. It keeps the usual protection and stays paused as 'definition changed'; an operator can review it with /mcaquests quest rebase <player> {}",
                    active.questId(), why, active.questId()
            );
        }
        return Result.UNRECOGNIZED;
    }
}
