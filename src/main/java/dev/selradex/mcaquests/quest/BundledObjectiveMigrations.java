package dev.selradex.mcaquests.quest;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.data.BuiltinPack;
import dev.selradex.mcaquests.data.QuestRegistry;
import dev.selradex.mcaquests.quest.delivery.DeliveryLedger;
import dev.selradex.mcaquests.quest.objective.ItemDeliveryObjective;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.ObjectiveTypes;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Reviewed definition upgrades for bundled quests whose objectives changed
 * shape between 1.7.1 and 1.8.0. Each entry names a bundled quest together with
 * what its 1.7.1 objectives looked like, so a held copy saved against the old
 * shape can be moved onto the 1.8.0 definition.
 *
 * <p>Only definitions loaded from the built-in pack ({@link BuiltinPack#isBundledSource})
 * are upgraded; a copy whose definition comes from anywhere else is left as it is.</p>
 */
public final class BundledObjectiveMigrations {
    /**
     * Content-migration stamp recorded on a held copy once this upgrade has
     * been applied to it.
     */
    public static final String ITEM_HAND_INS_1_8_0 = "1.8.0/item-hand-ins";

    private BundledObjectiveMigrations() {
    }

    /**
     * A position whose 1.7.1 possession objective ({@code before}) became the
     * 1.8.0 hand-in ({@code after}).
     */
    public record Replacement(int index, String before, String after) {
    }

    /**
     * A 1.7.1 position that the 1.8.0 definition no longer carries.
     */
    public record Removal(int index, String before) {
    }

    /**
     * One reviewed quest: how many objectives 1.7.1 shipped, and which positions
     * were replaced, appended or removed. {@code appended}, when present, holds
     * the reviewed JSON of the appended objectives.
     */
    public record Entry(ResourceLocation questId, int shipped171, List<Replacement> replacements,
                        @Nullable List<String> appended, int appendCount, List<Removal> removals) {
        public boolean appends() {
            return appendCount > 0;
        }

        public boolean removes() {
            return !removals.isEmpty();
        }

        /**
         * Number of objectives the 1.8.0 definition has.
         */
        public int shipped180() {
            // Worked example: echoes_below ships 3, drops 1 and appends 0, giving 2;
            // armorer_forge_ahead ships 1 and appends 1, giving 2.
            return shipped171 - removals.size() + appendCount;
        }
    }

    /**
     * Filled only by the static initializer below and only read afterwards; insertion order is the
     * order questIds() reports.
     */
    private static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();

    private static final String BERRY_BUSH =
        "{\"block\":\"minecraft:sweet_berry_bush\"}";
    private static final String FORTRESS =
        "{\"structure\":\"minecraft:fortress\"}";
    private static final String ANCIENT_CITY =
        "{\"structure\":\"minecraft:ancient_city\"}";

    static {
        // The four-argument replace records a one-objective 1.7.1 quest whose position 0 changed.
        replace("armorer_coal_for_winter", 0, obtain("minecraft:coal", 24, null), deliver("minecraft:coal", 24, null));
        replace("butcher_fresh_cuts", 0, obtain("minecraft:beef", 12, null), deliver("minecraft:beef", 12, null));
        replace("jobless_friendship_1_errand", 0, obtain("minecraft:apple", 6, null),
            deliver("minecraft:apple", 6, null));
        replace("jobless_friendship_2b_understanding", 0,
            obtain("minecraft:sweet_berries", 4, BERRY_BUSH),
            deliver("minecraft:sweet_berries", 4, BERRY_BUSH));
        replace("librarian_knowledge_1_ink", 0, obtain("minecraft:ink_sac", 4, null),
            deliver("minecraft:ink_sac", 4, null));
        replace("librarian_knowledge_2_lost_book", 0, obtain("minecraft:book", 3, null),
            deliver("minecraft:book", 3, null));
        replace("farmer_sow_before_the_rain", 0, obtain("minecraft:wheat_seeds", 16, null),
            deliver("minecraft:wheat_seeds", 16, null));
        replace("fisherman_a_taste_of_the_sea", 0, obtain("minecraft:pufferfish", 2, null),
            deliver("minecraft:pufferfish", 2, null));
        replace("leatherworker_rabbit_run", 0, obtain("minecraft:rabbit_hide", 6, null),
            deliver("minecraft:rabbit_hide", 6, null));
        replace("librarian_ink_and_quill", 0, obtain("minecraft:ink_sac", 4, null),
            deliver("minecraft:ink_sac", 4, null));
        replace("mason_clay_works", 0, obtain("minecraft:clay_ball", 16, null),
            deliver("minecraft:clay_ball", 16, null));
        replace("honored_envoy", 0, obtain("minecraft:paper", 8, null), deliver("minecraft:paper", 8, null));
        replace("shepherd_spin_a_yarn", 0, obtain("minecraft:string", 16, null), deliver("minecraft:string", 16, null));
        replace("unemployed_berry_picking", 0,
            obtain("minecraft:sweet_berries", 12, BERRY_BUSH),
            deliver("minecraft:sweet_berries", 12, BERRY_BUSH));
        replace("unemployed_egg_hunt", 0, obtain("minecraft:egg", 6, null), deliver("minecraft:egg", 6, null));
        replace("unemployed_kindling", 0, obtain("minecraft:stick", 16, null), deliver("minecraft:stick", 16, null));
        // Three objectives shipped in 1.7.1; only position 1 changed, so positions 0 and 2 must
        // still match by fingerprint.
        replace("remedy_embers_and_wart", 3,
            1, obtain("minecraft:nether_wart", 6, FORTRESS),
            deliver("minecraft:nether_wart", 6, FORTRESS));
        replace("unemployed_a_splash_of_color", 0,
            "{\"type\":\"mcaquests:obtain_item\",\"tag\":\"minecraft:small_flowers\",\"count\":8}",
            "{\"type\":\"mcaquests:deliver_to_villager\",\"recipient\":{\"mode\":\"self\"},\"tag\":\"minecraft:small_flowers\",\"count\":8,\"consume\":true}");
        replace("compat/iceandfire/netherite_hippogryph_armor", 0,
            obtain("iceandfire:netherite_hippogryph_armor", 1, null),
            deliver("iceandfire:netherite_hippogryph_armor", 1, null));

        // Each of the four dragon armor pieces became its own hand-in.
        List<Replacement> barding = new ArrayList<>();
        // Array order is the objective index, so head is position 0 and tail is position 3 of the
        // four shipped.
        String[] pieces = {"head", "neck", "body", "tail"};
        for (int i = 0; i < pieces.length; i++) {
            String item = "iceandfire:dragonarmor_netherite_" + pieces[i];
            barding.add(new Replacement(i, obtain(item, 1, null), deliver(item, 1, null)));
        }
        put(new Entry(id("compat/iceandfire/netherite_dragon_armor"), 4, List.copyOf(barding), null, 0, List.of()));

        // Shipped with one objective, so the appended hand-in sits at index 1 and 1.8.0 ships 2.
        append("armorer_forge_ahead", 1, deliver("minecraft:shield", 2, null));
        append("fletcher_a_fine_bow", 1, deliver("minecraft:bow", 1, null));
        append("leatherworker_cobblers_apprentice", 1, deliver("minecraft:leather_boots", 1, null));
        append("shepherd_warm_blankets", 1, deliver("minecraft:white_carpet", 6, null));
        append("toolsmith_a_proper_kit", 1, deliver("minecraft:iron_pickaxe", 1, null));
        append("toolsmith_sharp_and_ready", 1, deliver("minecraft:iron_axe", 1, null));
        append("fisherman_rain_catch", 1, deliver("minecraft:salmon", 5, null));
        append("fisherman_salmon_run", 1, deliver("minecraft:salmon", 5, null));
        append("fisherman_storm_catch", 1, deliver("minecraft:cod", 4, null));
        // The template's appended hand-in has no single reviewed shape, so only its position is checked.
        put(new Entry(id("template_fisherman_catch"), 1, List.of(), null, 1, List.of()));
        append("honey_for_the_healer", 3, deliver("minecraft:honey_block", 4, null));
        append("townstead_commission_ink_and_index", 3, deliver("minecraft:book", 12, null));

        // Of 3 shipped objectives position 1 goes, so the old position 2 becomes position 1 in
        // 1.8.0.
        remove("echoes_below", 3, 1, obtain("minecraft:echo_shard", 4, ANCIENT_CITY));
        remove("relic_beneath_the_well", 3, 1,
            "{\"type\":\"mcaquests:obtain_item\",\"tag\":\"mcaquests:pottery_sherds\",\"count\":2,\"source\":{\"structure_tag\":\"mcaquests:trail_ruins\"}}");
    }

    /**
     * Keys join the quest id with the outcome or reason, so each distinct message is logged once
     * per quest; add() both checks and records.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    /**
     * Holds only readable fingerprints, so unreadable JSON is parsed again on every call.
     */
    private static final Map<String, Optional<String>> FINGERPRINTS = new ConcurrentHashMap<>();

    public static Optional<Entry> entry(ResourceLocation questId) {
        return Optional.ofNullable(ENTRIES.get(questId));
    }

    /** Every quest id named by a reviewed upgrade. */
    public static Set<ResourceLocation> questIds() {
        return Collections.unmodifiableSet(ENTRIES.keySet());
    }

    /**
     * What on-access reconciliation did with one active copy.
     */
    public enum Result {
        /** No reviewed upgrade is listed for the quest, or the copy already carries the stamp. */
        NOT_LISTED,
        /** Nothing needed changing. */
        CURRENT,
        /** Saved fingerprints present and the reviewed legacy shape: upgraded. */
        UPGRADED,
        /** A copy saved before objective fingerprints, repaired at the changed positions. */
        UPGRADED_LEGACY,
        /** The copy could not be matched, or checking it failed; it is left untouched. */
        UNRECOGNIZED
    }

    /**
     * The single entry point, run for every active quest. A copy already stamped
     * with {@link #ITEM_HAND_INS_1_8_0}, or whose quest has no reviewed entry, is
     * not looked at.
     *
     * @param base     the definition as it sits in the registry
     * @param resolved the definition the player's copy is checked against
     */
    public static Result reconcile(ActiveQuest active, QuestDefinition base, QuestDefinition resolved) {
        Entry e = ENTRIES.get(active.questId());
        // The stamp check comes first so an upgraded copy is never re-examined or changed twice.
        if (e == null || active.hasContentMigration(ITEM_HAND_INS_1_8_0)) return Result.NOT_LISTED;
        try {
            return decide(active, e, resolved);
        } catch (RuntimeException | LinkageError failure) {
            if (REPORTED.add(active.questId() + " threw"))
                McaQuests.LOGGER.error("[MCA: Quests] Could not check a held copy of '{}' against its 1.8.0 upgrade; it is left as it was",
                    active.questId(), failure);
            return Result.UNRECOGNIZED;
        }
    }

    private static Result decide(ActiveQuest active, Entry e, QuestDefinition resolved) {
        List<String> saved = active.objectiveFingerprints();
        List<String> now = QuestDrift.fingerprints(resolved);
        // A copy whose recorded fingerprints already agree with the current
        // definition is not drifted.
        boolean drifted = !saved.isEmpty() && !QuestDrift.compatible(saved, now);

        // The upgrade only applies to definitions loaded from the bundled pack.
        String source = QuestRegistry.sourceOf(active.questId()).orElse(null);
        // A non-bundled definition is never upgraded; it is only reported when the copy has
        // drifted.
        if (!BuiltinPack.isBundledSource(source)) {
            return drifted
                ? unrecognized(active, "its definition comes from '" + source
                    + "', not from MCA: Quests itself, so the bundled upgrade does not apply") : Result.CURRENT;
        }

        List<QuestObjective> current = resolved.objectives();
        Optional<String> currentShapeProblem = shipsCurrentShape(e, current, now);
        if (currentShapeProblem.isPresent()) {
            // If the loaded definition is not the reviewed 1.8.0 shape nothing is changed,
            // whatever the copy holds.
            return drifted ? unrecognized(active, currentShapeProblem.get()) : Result.CURRENT;
        }

        // Copies without fingerprints cannot be compared, so they take the position-based legacy
        // path.
        if (saved.isEmpty()) return upgradeLegacy(active, e, current);
        if (!drifted) {
            // A copy saved against the 1.7.1 list gets the appended hand-in
            // positions unpaid; earlier positions keep their progress.
            if (e.appends() && saved.size() == e.shipped171() && now.size() > saved.size()) {
                for (int i = saved.size(); i < now.size(); i++) active.resetProgress(i);
                // Recording the current list keeps the copy from reading as drifted on later
                // checks.
                active.setObjectiveFingerprints(now);
                return upgraded(active, Result.UPGRADED,
                    "the hand-in was appended unpaid; earlier progress is kept");
            }
            return Result.CURRENT;
        }

        if (!e.replacements().isEmpty()) {
            Map<Integer, String> legacy = matchingLegacyReplacements(e, saved, now);
            if (legacy != null) {
                List<String> reconciled = new ArrayList<>(saved);
                for (Replacement r : e.replacements()) {
                    // Each replaced position starts as a clean ledger for the new hand-in.
                    ObjectiveProgress reset = active.resetProgress(r.index());
                    // The ledger is keyed to the new objective's fingerprint, which upgradeLegacy
                    // later uses to recognise an already-moved position.
                    DeliveryLedger.initializeClean(reset, DeliveryLedger.fingerprintOf(current.get(r.index())));
                    // Only replaced positions take the new fingerprint; the rest keep what was
                    // saved.
                    reconciled.set(r.index(), now.get(r.index()));
                }
                active.setObjectiveFingerprints(reconciled);
                return upgraded(active, Result.UPGRADED,
                    "the possession objective became a hand-in that starts with nothing paid");
            }
        }
        if (e.removes() && matchesRemoval171(e, saved, now)) {
            removeReviewedPositions(active, e);
            active.setObjectiveFingerprints(now);
            return upgraded(active, Result.UPGRADED,
                "the possession objective that counted the crafting materials twice was removed; the objectives after it keep their progress");
        }
        // Reached when the copy drifted but fits neither reviewed 1.7.1 pattern.
        return unrecognized(active, "its saved objectives match neither the 1.7.1 nor the 1.8.0 bundled quest");

    }

    /** Why the loaded definition is not the reviewed 1.8.0 shape, or empty when it is. */
    private static Optional<String> shipsCurrentShape(Entry e, List<QuestObjective> current, List<String> now) {
        for (Replacement r : e.replacements()) {
            String expected = fingerprint(r.after()).orElse(null);
            // An unreadable reviewed objective stops the upgrade rather than matching loosely.
            if (expected == null) return Optional.of("its reviewed 1.8.0 objective " + r.index() + " cannot be read here");
            if (r.index() >= now.size() || !expected.equals(now.get(r.index())))
                return Optional.of("the loaded definition is not the one 1.8.0 ships at objective " + r.index());
        }
        if (e.appends()) {
            // Appended positions follow the 1.7.1 ones, so the total must be exactly shipped171 +
            // appendCount.
            if (current.size() != e.shipped171() + e.appendCount())
                return Optional.of("the loaded definition does not have the "
                    + (e.shipped171() + e.appendCount()) + " objectives 1.8.0 ships");
            for (int i = 0; i < e.appendCount(); i++) {
                int index = e.shipped171() + i;
                // An appended position must be a consuming delivery without a transfer
                // destination.
                if (!(current.get(index) instanceof ItemDeliveryObjective delivery)
                    || !delivery.consume()
                    || delivery.destination().isTransfer())
                    return Optional.of("objective " + index + " is not the consuming hand-in 1.8.0 ships");
                // With no reviewed JSON, as for the template, the type checks above are all that
                // is tested.
                if (e.appended() != null) {
                    String shipped = fingerprint(e.appended().get(i)).orElse(null);
                    if (shipped == null || !shipped.equals(now.get(index)))
                        return Optional.of("objective " + index + " is not the hand-in 1.8.0 ships");
                }
            }
        }
        if (e.removes()) {
            // Removals pin the exact 1.8.0 length, shipped171 - removals.
            if (current.size() != e.shipped180())
                return Optional.of("the loaded definition does not have the " + e.shipped180() + " objectives 1.8.0 ships");
            for (Removal r : e.removals()) {
                String old = fingerprint(r.before()).orElse(null);
                if (old == null) return Optional.of("its reviewed 1.7.1 objective " + r.index() + " cannot be read here");
                // Positions shift, so the removed objective is looked for by content, not by index.
                if (now.contains(old)) return Optional.of("the loaded definition still has the objective 1.8.0 removes");
            }
        }
        return Optional.empty();
    }

    /** The replaced positions' 1.7.1 fingerprints when the saved list matches the 1.7.1 shape, otherwise null. */
    private static Map<Integer, String> matchingLegacyReplacements(Entry e, List<String> saved, List<String> now) {
        Map<Integer, String> matches = new LinkedHashMap<>();
        for (Replacement r : e.replacements()) {
            String before = fingerprint(r.before()).orElse(null);
            // A replaced index beyond the saved list means the copy never had that position, so it
            // cannot be the 1.7.1 shape.
            if (before == null || r.index() >= saved.size()) return null;
            matches.put(r.index(), before);
        }
        // A saved list longer than the current one is not the 1.7.1 shape.
        if (saved.size() > now.size()) return null;
        for (int i = 0; i < saved.size(); i++) {
            String recorded = saved.get(i);
            String known = matches.get(i);
            if (known != null) {
                if (!known.equals(recorded)) return null;
                continue;
            }
            String current = now.get(i);
            // An empty fingerprint on either side counts as unrecorded and passes; recorded ones
            // must be equal.
            if (!recorded.isEmpty() && !current.isEmpty() && !recorded.equals(current)) return null;
        }
        return matches;
    }

    /** The saved list is the exact 1.7.1 definition before one possession
     *  position disappears; the current tail is exact, in order, and every
     *  remaining position is either unrecorded or unchanged. */
    private static boolean matchesRemoval171(Entry e, List<String> saved, List<String> now) {
        // Both lengths are pinned, so saved.get(r.index()) below stays in range because remove()
        // keeps index below shipped171.
        if (saved.size() != e.shipped171() || now.size() != e.shipped180()) return false;
        Set<Integer> removed = new HashSet<>();
        for (Removal r : e.removals()) {
            String before = fingerprint(r.before()).orElse(null);
            if (before == null || !before.equals(saved.get(r.index()))) return false;
            removed.add(r.index());
        }
        // next walks the current list, skipping removed saved positions: saved [a, X, c] against
        // now [a, c] compares a with a and c with c.
        int next = 0;
        for (int i = 0; i < saved.size(); i++) {
            if (removed.contains(i)) continue;
            String recorded = saved.get(i);
            String current = now.get(next++);
            if (!recorded.isEmpty() && !current.isEmpty() && !recorded.equals(current)) return false;
        }
        return true;
    }

    private static void removeReviewedPositions(ActiveQuest active, Entry e) {
        // Highest index first, so each removal leaves the lower indices still to remove where they
        // were; removing 1 before 3 would shift old 3 to 2.
        e.removals().stream().map(Removal::index).sorted(Comparator.reverseOrder())
            .forEach(active::removeProgress);
    }

    /**
     * Copies saved before objective fingerprints existed: every changed position
     * whose progress is not already a ledger for the current objective starts
     * over with nothing paid.
     */
    private static Result upgradeLegacy(ActiveQuest active, Entry e, List<QuestObjective> current) {
        // Removal entries need a different legacy test, since positions shift instead of changing
        // in place.
        if (e.removes()) return upgradeLegacyRemoval(active, e);
        List<Integer> changed = new ArrayList<>();
        e.replacements().forEach(r -> changed.add(r.index()));
        // Appended positions start right after the 1.7.1 ones.
        for (int i = 0; i < e.appendCount(); i++) changed.add(e.shipped171() + i);
        boolean moved = false;
        for (int index : changed) {
            // Positions the current definition does not have are left untouched.
            if (index >= current.size()) continue;
            String fp = DeliveryLedger.fingerprintOf(current.get(index));
            ObjectiveProgress progress = active.progress(index);
            // Empty progress, or a ledger already keyed to the current objective, is kept, so
            // running this again wipes nothing.
            if (progress.isEmpty()
                    || DeliveryLedger.present(progress)
                        && DeliveryLedger.fingerprint(progress).filter(fp::equals).isPresent()) continue;
            progress = active.resetProgress(index);
            DeliveryLedger.initializeClean(progress, fp);
            moved = true;
        }
        // Nothing is stamped here, so the copy is looked at again on later access.
        if (!moved) return Result.CURRENT;
        return upgraded(active, Result.UPGRADED_LEGACY,
            "saved before objective fingerprints; the changed positions start with nothing paid");
    }

    /**
     * Drops the removed positions of a copy saved before objective fingerprints
     * when it already has progress at or after them.
     */
    private static Result upgradeLegacyRemoval(ActiveQuest active, Entry e) {
        List<ObjectiveProgress> saved = active.allProgress();
        // Only reached when removes() is true, so the list is never empty.
        int firstRemoved = e.removals().stream().mapToInt(Removal::index).min().orElseThrow();
        // firstRemoved is below shipped171, so the subList bounds hold once size reaches
        // shipped171.
        boolean afterAlreadyStarted = saved.size() >= e.shipped171()
            && !saved.subList(firstRemoved, saved.size()).stream().allMatch(ObjectiveProgress::isEmpty);
        // Without later progress the copy is left alone and unstamped.
        if (!afterAlreadyStarted) return Result.CURRENT;
        removeReviewedPositions(active, e);
        return upgraded(active, Result.UPGRADED_LEGACY,
            "saved before objective fingerprints; the removed position was dropped and the objectives after it keep their progress");
    }

    private static Result upgraded(ActiveQuest active, Result result, String action) {
        // The stamp keeps the copy from being reconciled again.
        active.addContentMigration(ITEM_HAND_INS_1_8_0);
        if (REPORTED.add(active.questId() + " " + result))
            McaQuests.LOGGER.info("[MCA: Quests] Upgraded a held copy of '{}' to its reviewed 1.8.0 definition: {}. Nothing was charged and no deposit was invented. (Logged once per quest.)",
                active.questId(), action);
        return result;
    }

    private static Result unrecognized(ActiveQuest active, String reason) {
        // The reason is part of the key, so each different reason is logged once for a quest.
        if (REPORTED.add(active.questId() + " unrecognized " + reason))
            McaQuests.LOGGER.warn("[MCA: Quests] A held copy of '{}' was not upgraded to its reviewed 1.8.0 definition: {}. It keeps the usual protection and stays paused as 'definition changed'; an operator can review it with /mcaquests quest rebase <player> {}",
                active.questId(), reason, active.questId());
        return Result.UNRECOGNIZED;
    }

    /** The raw decoded-definition fingerprint of one serialized objective, or
     * empty when this build cannot read it. Readable results are cached. */
    public static Optional<String> fingerprint(String objectiveJson) {
        Optional<String> cached = FINGERPRINTS.get(objectiveJson);
        // A null lookup means not cached; cached values are never null.
        if (cached != null) return cached;
        Optional<String> fingerprint;
        try {
            // A decode failure yields an empty result; malformed JSON throws and is caught below.
            fingerprint = ObjectiveTypes.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(objectiveJson))
                .result().flatMap(o -> DefinitionFingerprint.of(ObjectiveTypes.CODEC, o));
        } catch (RuntimeException unreadable) {
            fingerprint = Optional.empty();
        }
        // Unreadable results are not stored, so a later call tries again.
        if (fingerprint.isPresent()) FINGERPRINTS.put(objectiveJson, fingerprint);
        return fingerprint;
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("mcaquests", path);
    }

    private static void put(Entry entry) {
        // A duplicate quest id makes class initialisation fail instead of one entry replacing
        // another.
        if (ENTRIES.put(entry.questId(), entry) != null) {
            throw new IllegalStateException("Duplicate reviewed upgrade for " + entry.questId());
        }
    }

    private static void replace(String questPath, int shipped171, int index, String before, String after) {
        put(new Entry(id(questPath), shipped171,
            List.of(new Replacement(index, before, after)), null, 0, List.of()));
    }

    private static void replace(String questPath, int index, String before, String after) {
        replace(questPath, 1, index, before, after);
    }

    private static void append(String questPath, int shipped171, String appended) {
        // An append entry always carries exactly one appended objective.
        put(new Entry(id(questPath), shipped171, List.of(), List.of(appended), 1, List.of()));
    }

    private static void remove(String questPath, int shipped171, int index, String before) {
        // Checked while the class initialises, so a bad reviewed index fails at load, not during
        // reconciliation.
        if (index < 0 || index >= shipped171) {
            throw new IllegalStateException("Reviewed removal " + index + " is not one of "
                + questPath + "'s " + shipped171 + " objectives");
        }
        put(new Entry(id(questPath), shipped171, List.of(), null, 0, List.of(new Removal(index, before))));
    }

    private static String obtain(String item, int count, @Nullable String source) {
        // Item ids and source JSON go in verbatim, with no escaping.
        return "{\"type\":\"mcaquests:obtain_item\",\"item\":\"" + item + "\",\"count\":" + count
            + (source == null ? "" : ",\"source\":" + source) + "}";
    }

    private static String deliver(String item, int count, @Nullable String source) {
        // Same fields as obtain plus consume:true, which shipsCurrentShape requires of appended
        // hand-ins.
        return "{\"type\":\"mcaquests:item_delivery\",\"item\":\"" + item + "\",\"count\":" + count
            + ",\"consume\":true" + (source == null ? "" : ",\"source\":" + source) + "}";
    }

}
