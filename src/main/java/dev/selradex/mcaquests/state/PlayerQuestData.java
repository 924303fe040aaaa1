package dev.selradex.mcaquests.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * Everything the mod keeps for one player: the quests held, the quest or project being followed,
 * the people and portals seen, external contract and quest-completion receipts, the record of
 * completed quests, and the titles and statistics of versions before the
 * reputation mod took them over. Saved with the player.
 */
public final class PlayerQuestData {

    public static final int VERSION = 1;

    private final List<ActiveQuest> active = new ArrayList<>();
    private GuidanceSelection selection = GuidanceSelection.AUTO;
    private final KnownPlaces knownPlaces = new KnownPlaces();
    private final ExternalContractLedger externalContracts = new ExternalContractLedger();
    private final CompletionReceiptLedger completionReceipts = new CompletionReceiptLedger();
    private final History history = new History();
    private final Titles titles = new Titles();
    private final Stats stats = new Stats();

    public PlayerQuestData() {
    }

    // ---- held quests ------------------------------------------------------------------------

    /** The quests held, in the order they were accepted. */
    public List<ActiveQuest> active() {
        return Collections.unmodifiableList(active);
    }

    public void add(ActiveQuest quest) {
        active.add(quest);
    }

    /** Drops a held quest (the same copy, not an equal one); false when it was not held. */
    public boolean remove(ActiveQuest quest) {
        return active.removeIf(held -> held == quest);
    }

    public Optional<ActiveQuest> byInstance(UUID instance) {
        return active.stream().filter(quest -> quest.isInstance(instance)).findFirst();
    }

    // ---- following --------------------------------------------------------------------------

    public GuidanceSelection selection() {
        return selection;
    }

    public void setSelection(GuidanceSelection next) {
        selection = next == null ? GuidanceSelection.AUTO : next;
    }

    /** The held quest the player follows, if the selection names one that is still held. */
    public Optional<ActiveQuest> trackedQuest() {
        return active.stream().filter(selection::matches).findFirst();
    }

    public boolean isTracked(ActiveQuest quest) {
        return selection.matches(quest);
    }

    // ---- other records ----------------------------------------------------------------------

    public KnownPlaces knownPlaces() {
        return knownPlaces;
    }

    public ExternalContractLedger externalContracts() {
        return externalContracts;
    }

    /** Quest-completion receipts waiting for other mods to read them. */
    public CompletionReceiptLedger completionReceipts() {
        return completionReceipts;
    }

    /**
     * Folds the completion receipts of consumer {@code from} into {@code to}; returns how many
     * moved.
     */
    public int adoptCompletionConsumer(ResourceLocation from, ResourceLocation to, long gameTime) {
        return completionReceipts.adopt(from, to, gameTime);
    }

    public History history() {
        return history;
    }

    public Titles titles() {
        return titles;
    }

    public Stats stats() {
        return stats;
    }

    /** How many times each quest was completed, and when last. */
    public static final class History {
        /** One quest's record: completions and the game time of the last one. */
        public record Completion(int count, long lastGameTime) {
        }

        private final Map<ResourceLocation, Completion> completions = new LinkedHashMap<>();

        public void recordCompletion(ResourceLocation questId, long gameTime) {
            Completion before = completions.get(questId);
            completions.put(questId, new Completion(before == null ? 1 : before.count() + 1, gameTime));
        }

        public Optional<Completion> completion(ResourceLocation questId) {
            return Optional.ofNullable(completions.get(questId));
        }

        /** Every completed quest, in the order first completed. */
        public Map<ResourceLocation, Completion> completionsView() {
            return Collections.unmodifiableMap(completions);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            completions.forEach((id, completion) -> {
                CompoundTag entry = new CompoundTag();
                entry.m_128405_("count", completion.count());
                entry.m_128356_("last", completion.lastGameTime());
                tag.m_128365_(id.toString(), entry);
            });
            return tag;
        }

        void load(CompoundTag tag) {
            completions.clear();
            for (String key : tag.m_128431_()) {
                ResourceLocation id = ResourceLocation.m_135820_(key);
                CompoundTag entry = tag.m_128469_(key);
                if (id != null && entry.m_128451_("count") > 0) {
                    completions.put(id, new Completion(entry.m_128451_("count"), entry.m_128454_("last")));
                }
            }
        }
    }

    /** Titles earned before the reputation mod kept them: world-wide ones and per village. */
    public static final class Titles {
        private final Set<String> global = new LinkedHashSet<>();
        /** Keyed "dimension|villageId". */
        private final Map<String, Set<String>> villages = new LinkedHashMap<>();

        public Collection<String> global() {
            return Collections.unmodifiableSet(global);
        }

        public Collection<String> forVillage(ResourceLocation dimension, int villageId) {
            return Collections.unmodifiableSet(villages.getOrDefault(dimension + "|" + villageId, Set.of()));
        }

        public boolean isEmpty() {
            return global.isEmpty() && villages.values().stream().allMatch(Set::isEmpty);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("global", strings(global));
            ListTag list = new ListTag();
            villages.forEach((key, titles) -> {
                int split = key.lastIndexOf('|');
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("dim", key.substring(0, split));
                entry.m_128405_("village", Integer.parseInt(key.substring(split + 1)));
                entry.m_128365_("titles", strings(titles));
                list.add(entry);
            });
            tag.m_128365_("villages", list);
            return tag;
        }

        void load(CompoundTag tag) {
            global.clear();
            villages.clear();
            global.addAll(readStrings(tag.m_128437_("global", Tag.TAG_STRING)));
            ListTag list = tag.m_128437_("villages", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                ResourceLocation dimension = ResourceLocation.m_135820_(entry.m_128461_("dim"));
                if (dimension == null) {
                    continue;
                }
                villages.computeIfAbsent(dimension + "|" + entry.m_128451_("village"), ignored -> new LinkedHashSet<>())
                        .addAll(readStrings(entry.m_128437_("titles", Tag.TAG_STRING)));
            }
        }
    }

    /** Progression counters of earlier versions, by name. */
    public static final class Stats {
        private final Map<String, Long> values = new LinkedHashMap<>();

        public long value(String name) {
            return values.getOrDefault(name, 0L);
        }

        public boolean isEmpty() {
            return values.values().stream().allMatch(value -> value == 0L);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            values.forEach(tag::m_128356_);
            return tag;
        }

        void load(CompoundTag tag) {
            values.clear();
            for (String key : tag.m_128431_()) {
                values.put(key, tag.m_128454_(key));
            }
        }
    }

    // ---- saving -----------------------------------------------------------------------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("v", VERSION);
        ListTag quests = new ListTag();
        active.forEach(quest -> quests.add(quest.save()));
        tag.m_128365_("active", quests);
        tag.m_128365_("selection", selection.save());
        tag.m_128365_("known_places", knownPlaces.save());
        tag.m_128365_("external_contracts", externalContracts.save());
        tag.m_128365_("completion_receipts", completionReceipts.save());
        tag.m_128365_("history", history.save());
        tag.m_128365_("titles", titles.save());
        tag.m_128365_("stats", stats.save());
        return tag;
    }

    /** Replaces everything with what {@link #save()} wrote; unreadable entries are dropped. */
    public void load(CompoundTag tag) {
        active.clear();
        ListTag quests = tag.m_128437_("active", Tag.TAG_COMPOUND);
        for (int i = 0; i < quests.size(); i++) {
            ActiveQuest.load(quests.m_128728_(i)).ifPresent(active::add);
        }
        if (tag.m_128441_("selection")) {
            selection = GuidanceSelection.load(tag.m_128469_("selection")).orElse(GuidanceSelection.AUTO);
        } else if (tag.m_128441_("tracked")) {
            // Saves before guidance selections kept the followed quest as a (quest, giver) pair.
            CompoundTag tracked = tag.m_128469_("tracked");
            ResourceLocation questId = ResourceLocation.m_135820_(tracked.m_128461_("quest"));
            selection = questId != null && tracked.m_128403_("villager")
                    ? GuidanceSelection.legacy(new TrackedQuest(questId, tracked.m_128342_("villager")))
                    : GuidanceSelection.AUTO;
        } else {
            selection = GuidanceSelection.AUTO;
        }
        knownPlaces.load(tag.m_128469_("known_places"));
        externalContracts.load(tag.m_128469_("external_contracts"));
        completionReceipts.load(tag.m_128469_("completion_receipts"));
        history.load(tag.m_128469_("history"));
        titles.load(tag.m_128469_("titles"));
        stats.load(tag.m_128469_("stats"));
    }

    /** Takes over another player's data whole, as a respawned player keeps the old one's. */
    public void copyFrom(PlayerQuestData other) {
        load(other.save());
    }

    private static ListTag strings(Collection<String> values) {
        ListTag list = new ListTag();
        values.forEach(value -> list.add(StringTag.m_129297_(value)));
        return list;
    }

    private static List<String> readStrings(ListTag list) {
        List<String> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }
}
