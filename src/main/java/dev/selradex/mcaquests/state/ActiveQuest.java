package dev.selradex.mcaquests.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.target.FrozenLocation;
import dev.selradex.mcaquests.quest.target.LocationSearch;
import dev.selradex.mcaquests.quest.template.PlaceholderResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * One quest a player holds: which quest, from whom, when and where it was accepted, the progress of
 * each objective (by position), and what was fixed for this copy alone: template values, frozen
 * destinations, and for an external contract its whole definition.
 *
 * <p>A copy also keeps the record that protects it from content changes: the fingerprints of the
 * objectives it was accepted against, the reviewed upgrades applied to it, and a log of operator
 * repairs.
 */
public final class ActiveQuest {

    private final ResourceLocation questId;
    private final UUID villagerUuid;
    private final Component villagerName;
    @Nullable
    private final ResourceLocation villagerProfession;
    private final ResourceLocation dimension;
    private final long acceptedGameTime;
    private final OptionalLong acceptedDayTime;
    private final OptionalInt villageId;
    /** Null for a copy saved before copies had instance ids, until one is first asked for. */
    @Nullable
    private UUID instance;

    private final List<ObjectiveProgress> progress = new ArrayList<>();
    private List<String> objectiveFingerprints = List.of();
    private final Set<String> contentMigrations = new LinkedHashSet<>();
    private long suspendedTicks;
    private long situationSuspendedTicks;
    @Nullable
    private String transactionFault;
    private final List<String> repairLog = new ArrayList<>();
    private final Map<String, FrozenLocation> frozenLocations = new LinkedHashMap<>();
    private final Map<String, LocationSearch> locationSearches = new LinkedHashMap<>();
    private final Map<String, String> templateValues;
    @Nullable
    private final UUID civicBinding;

    @Nullable
    private String externalConsumer;
    @Nullable
    private String externalBinding;
    @Nullable
    private QuestDefinition externalDefinition;
    /** Saved terms this build cannot read; kept as written so that saving loses nothing. */
    @Nullable
    private String unreadableDefinition;

    /** The base the last {@link #resolve} was asked about, and its answer. */
    @Nullable
    private QuestDefinition resolvedFrom;
    @Nullable
    private QuestDefinition resolved;

    private ActiveQuest(ResourceLocation questId, UUID villagerUuid, Component villagerName,
                        @Nullable ResourceLocation villagerProfession, ResourceLocation dimension,
                        long acceptedGameTime, OptionalLong acceptedDayTime, OptionalInt villageId,
                        @Nullable UUID instance, Map<String, String> templateValues, @Nullable UUID civicBinding) {
        this.questId = questId;
        this.villagerUuid = villagerUuid;
        this.villagerName = villagerName;
        this.villagerProfession = villagerProfession;
        this.dimension = dimension;
        this.acceptedGameTime = acceptedGameTime;
        this.acceptedDayTime = acceptedDayTime;
        this.villageId = villageId;
        this.instance = instance;
        this.templateValues = Collections.unmodifiableMap(new LinkedHashMap<>(templateValues));
        this.civicBinding = civicBinding;
    }

    /**
     * A freshly accepted copy with a new instance id and one empty progress row per objective.
     *
     * @param villagerProfession the giver's profession, if it has one
     * @param acceptedDayTime    the level's day time at acceptance, when known
     * @param villageId          the giver's MCA village, if it has one
     * @param templateValues     the values the quest's template chose for this copy, or null
     * @param civicBinding       the player's civic building binding the copy is tied to, or null
     */
    public static ActiveQuest create(ResourceLocation questId, UUID villagerUuid, Component villagerName,
                                     @Nullable ResourceLocation villagerProfession, ResourceLocation dimension,
                                     long acceptedGameTime, OptionalLong acceptedDayTime, OptionalInt villageId,
                                     int objectiveCount, @Nullable Map<String, String> templateValues,
                                     @Nullable UUID civicBinding) {
        ActiveQuest active = new ActiveQuest(questId, villagerUuid, villagerName, villagerProfession, dimension,
                acceptedGameTime, acceptedDayTime, villageId, UUID.randomUUID(),
                templateValues == null ? Map.of() : templateValues, civicBinding);
        for (int i = 0; i < objectiveCount; i++) {
            active.progress.add(new ObjectiveProgress());
        }
        return active;
    }

    // ---- identity ---------------------------------------------------------------------------

    public ResourceLocation questId() {
        return questId;
    }

    public UUID villagerUuid() {
        return villagerUuid;
    }

    /** The giver's name as it was when the quest was accepted. */
    public Component villagerName() {
        return villagerName;
    }

    @Nullable
    public ResourceLocation villagerProfession() {
        return villagerProfession;
    }

    /** The dimension the quest was accepted in. */
    public ResourceLocation dimension() {
        return dimension;
    }

    /** The giver's MCA village at acceptance. */
    public OptionalInt villageId() {
        return villageId;
    }

    /** This copy's id; a copy saved before ids existed is given one now, and keeps it. */
    public UUID instance() {
        if (instance == null) {
            instance = UUID.randomUUID();
        }
        return instance;
    }

    /** This copy's id, without giving one to a copy that has none yet. */
    public Optional<UUID> instanceIfPresent() {
        return Optional.ofNullable(instance);
    }

    public boolean isInstance(UUID id) {
        return instance != null && instance.equals(id);
    }

    public Map<String, String> templateValues() {
        return templateValues;
    }

    @Nullable
    public UUID civicBinding() {
        return civicBinding;
    }

    // ---- the definition this copy works to --------------------------------------------------

    /**
     * The definition this copy works to: an external contract's own terms, a template's objectives
     * written with this copy's values, or {@code base} unchanged.
     */
    public QuestDefinition resolve(QuestDefinition base) {
        if (externalDefinition != null) {
            return externalDefinition;
        }
        // The same base gives the same answer, with the same objective objects, until it changes.
        if (base == resolvedFrom && resolved != null) {
            return resolved;
        }
        QuestDefinition result = base;
        if (base.template().isPresent() && !templateValues.isEmpty()
                && base.template().get().objectives() != null) {
            result = base.template().get().objectives(templateValues).result()
                    .map(base::withObjectives)
                    .orElse(base);
        }
        resolvedFrom = base;
        resolved = result;
        return result;
    }

    /** Fills {@code {player}}, {@code {villager}} and this copy's template values. */
    public PlaceholderResolver textResolver(ServerPlayer player) {
        return textResolver(() -> McaCompat.getPlayerName(player));
    }

    /** As {@link #textResolver(ServerPlayer)}, with the player's name supplied on demand. */
    public PlaceholderResolver textResolver(Supplier<String> playerName) {
        Map<String, Supplier<Component>> names = new LinkedHashMap<>();
        names.put("player", () -> Component.m_237113_(playerName.get()));
        names.put("villager", () -> villagerName);
        templateValues.forEach((name, value) -> {
            // A chosen registry entry reads as its name, a chosen count as its number.
            ResourceLocation id = value.indexOf(':') >= 0 ? ResourceLocation.m_135820_(value) : null;
            names.putIfAbsent(name, id != null ? () -> DisplayNames.name(id) : () -> Component.m_237113_(value));
        });
        return PlaceholderResolver.of(names);
    }

    // ---- external contracts -----------------------------------------------------------------

    public boolean isExternal() {
        return externalConsumer != null;
    }

    /** The consumer that started this contract; empty for an ordinary quest. */
    public String externalConsumer() {
        return externalConsumer == null ? "" : externalConsumer;
    }

    /** The consumer's own name for this contract; empty for an ordinary quest. */
    public String externalBinding() {
        return externalBinding == null ? "" : externalBinding;
    }

    /**
     * Makes this copy the external contract {@code binding} of {@code consumer}, working to
     * {@code concrete}. Empty when the copy is already another contract or the terms cannot be
     * written down to be saved.
     */
    public Optional<UUID> bindExternal(String consumer, String binding, QuestDefinition concrete) {
        if (isExternal() && !(consumer.equals(externalConsumer) && binding.equals(externalBinding))) {
            return Optional.empty();
        }
        if (QuestDefinition.CODEC.encodeStart(JsonOps.INSTANCE, concrete).result().isEmpty()) {
            return Optional.empty();
        }
        externalConsumer = consumer;
        externalBinding = binding;
        externalDefinition = concrete;
        unreadableDefinition = null;
        // Progress rows follow the contract's objectives.
        while (progress.size() < concrete.objectives().size()) {
            progress.add(new ObjectiveProgress());
        }
        return Optional.of(instance());
    }

    /** Replaces an external contract's terms; false for an ordinary quest or terms that cannot be saved. */
    public boolean replaceExternalDefinition(QuestDefinition next) {
        if (!isExternal() || QuestDefinition.CODEC.encodeStart(JsonOps.INSTANCE, next).result().isEmpty()) {
            return false;
        }
        externalDefinition = next;
        unreadableDefinition = null;
        return true;
    }

    // ---- progress ---------------------------------------------------------------------------

    /** The progress of the objective at {@code index}; rows missing up to it are added empty. */
    public ObjectiveProgress progress(int index) {
        while (progress.size() <= index) {
            progress.add(new ObjectiveProgress());
        }
        return progress.get(index);
    }

    /** Every progress row, by objective position. */
    public List<ObjectiveProgress> allProgress() {
        return Collections.unmodifiableList(progress);
    }

    /** Replaces the row at {@code index} with an empty one and returns it. */
    public ObjectiveProgress resetProgress(int index) {
        progress(index);
        ObjectiveProgress fresh = new ObjectiveProgress();
        progress.set(index, fresh);
        return fresh;
    }

    /** Drops the row at {@code index}; the rows after it move up one position. */
    public void removeProgress(int index) {
        if (index >= 0 && index < progress.size()) {
            progress.remove(index);
        }
    }

    // ---- drift protection -------------------------------------------------------------------

    /** The fingerprints of the objectives this copy was accepted against; empty for old copies. */
    public List<String> objectiveFingerprints() {
        return objectiveFingerprints;
    }

    public void setObjectiveFingerprints(List<String> fingerprints) {
        objectiveFingerprints = List.copyOf(fingerprints);
    }

    public boolean hasContentMigration(String mark) {
        return contentMigrations.contains(mark);
    }

    public void addContentMigration(String mark) {
        contentMigrations.add(mark);
    }

    /** The reviewed upgrades applied to this copy, in the order they were applied. */
    public Set<String> contentMigrations() {
        return Collections.unmodifiableSet(contentMigrations);
    }

    // ---- suspension -------------------------------------------------------------------------

    /** Game ticks this copy spent paused, not counted against its time. */
    public long suspendedTicks() {
        return suspendedTicks;
    }

    /** The part of {@link #suspendedTicks()} that its situation caused. */
    public long situationSuspendedTicks() {
        return situationSuspendedTicks;
    }

    /** Why an item transfer of this copy is held back, if one is. */
    public Optional<String> transactionFault() {
        return Optional.ofNullable(transactionFault);
    }

    public void setTransactionFault(@Nullable String fault) {
        transactionFault = fault;
    }

    // ---- repairs ----------------------------------------------------------------------------

    public List<String> repairLog() {
        return Collections.unmodifiableList(repairLog);
    }

    public void recordRepair(String line) {
        repairLog.add(line);
    }

    // ---- destinations -----------------------------------------------------------------------

    /** The place frozen for the anchor with that fingerprint, if one was. */
    @Nullable
    public FrozenLocation frozenLocation(String anchorFingerprint) {
        return frozenLocations.get(anchorFingerprint);
    }

    /** The search for the anchor with that fingerprint, if one was started. */
    @Nullable
    public LocationSearch locationSearch(String anchorFingerprint) {
        return locationSearches.get(anchorFingerprint);
    }

    /** Fixes the place for an anchor; any search for it is over. */
    public void rebindLocation(String anchorFingerprint, FrozenLocation location) {
        frozenLocations.put(anchorFingerprint, location);
        locationSearches.remove(anchorFingerprint);
    }

    /** Records the state of the search for an anchor's place. */
    public void recordLocationSearch(String anchorFingerprint, LocationSearch search) {
        locationSearches.put(anchorFingerprint, search);
    }

    public Map<String, FrozenLocation> frozenLocations() {
        return Collections.unmodifiableMap(frozenLocations);
    }

    // ---- saving -----------------------------------------------------------------------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("quest", questId.toString());
        tag.m_128362_("villager", villagerUuid);
        tag.m_128359_("villager_name", villagerName.getString());
        if (villagerProfession != null) {
            tag.m_128359_("profession", villagerProfession.toString());
        }
        tag.m_128359_("dim", dimension.toString());
        tag.m_128356_("accepted", acceptedGameTime);
        acceptedDayTime.ifPresent(time -> tag.m_128356_("day_time", time));
        villageId.ifPresent(id -> tag.m_128405_("village", id));
        if (instance != null) {
            tag.m_128362_("instance", instance);
        }
        ListTag rows = new ListTag();
        progress.forEach(row -> rows.add(row.save()));
        tag.m_128365_("progress", rows);
        tag.m_128365_("fingerprints", strings(objectiveFingerprints));
        tag.m_128365_("migrations", strings(contentMigrations));
        if (suspendedTicks > 0) {
            tag.m_128356_("suspended", suspendedTicks);
        }
        if (situationSuspendedTicks > 0) {
            tag.m_128356_("situation_suspended", situationSuspendedTicks);
        }
        if (transactionFault != null) {
            tag.m_128359_("fault", transactionFault);
        }
        tag.m_128365_("repairs", strings(repairLog));
        CompoundTag frozen = new CompoundTag();
        frozenLocations.forEach((key, location) -> frozen.m_128365_(key, location.save()));
        tag.m_128365_("frozen", frozen);
        CompoundTag searches = new CompoundTag();
        locationSearches.forEach((key, search) -> searches.m_128365_(key, search.save()));
        tag.m_128365_("searches", searches);
        if (!templateValues.isEmpty()) {
            CompoundTag values = new CompoundTag();
            templateValues.forEach(values::m_128359_);
            tag.m_128365_("template", values);
        }
        if (civicBinding != null) {
            tag.m_128362_("civic", civicBinding);
        }
        if (isExternal()) {
            CompoundTag external = new CompoundTag();
            external.m_128359_("consumer", externalConsumer);
            external.m_128359_("binding", externalBinding);
            String definition = externalDefinition == null ? unreadableDefinition
                    : QuestDefinition.CODEC.encodeStart(JsonOps.INSTANCE, externalDefinition).result()
                            .map(JsonElement::toString).orElse(null);
            if (definition != null) {
                external.m_128359_("definition", definition);
            }
            tag.m_128365_("external", external);
        }
        return tag;
    }

    /** The saved copy, or empty when its quest id or giver cannot be read. */
    public static Optional<ActiveQuest> load(CompoundTag tag) {
        ResourceLocation questId = ResourceLocation.m_135820_(tag.m_128461_("quest"));
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("dim"));
        if (questId == null || !tag.m_128403_("villager")) {
            return Optional.empty();
        }
        ResourceLocation profession = tag.m_128441_("profession")
                ? ResourceLocation.m_135820_(tag.m_128461_("profession")) : null;
        Map<String, String> values = new LinkedHashMap<>();
        CompoundTag template = tag.m_128469_("template");
        for (String key : template.m_128431_()) {
            values.put(key, template.m_128461_(key));
        }
        ActiveQuest active = new ActiveQuest(questId, tag.m_128342_("villager"),
                Component.m_237113_(tag.m_128461_("villager_name")), profession,
                // A copy saved without a dimension was accepted in the overworld.
                dimension != null ? dimension : new ResourceLocation("minecraft", "overworld"),
                tag.m_128454_("accepted"),
                tag.m_128441_("day_time") ? OptionalLong.of(tag.m_128454_("day_time")) : OptionalLong.empty(),
                tag.m_128441_("village") ? OptionalInt.of(tag.m_128451_("village")) : OptionalInt.empty(),
                tag.m_128403_("instance") ? tag.m_128342_("instance") : null,
                values,
                tag.m_128403_("civic") ? tag.m_128342_("civic") : null);
        ListTag rows = tag.m_128437_("progress", Tag.TAG_COMPOUND);
        for (int i = 0; i < rows.size(); i++) {
            active.progress.add(ObjectiveProgress.load(rows.m_128728_(i)));
        }
        active.objectiveFingerprints = List.copyOf(readStrings(tag, "fingerprints"));
        active.contentMigrations.addAll(readStrings(tag, "migrations"));
        active.suspendedTicks = Math.max(0L, tag.m_128454_("suspended"));
        active.situationSuspendedTicks = Math.max(0L, tag.m_128454_("situation_suspended"));
        active.transactionFault = tag.m_128441_("fault") ? tag.m_128461_("fault") : null;
        active.repairLog.addAll(readStrings(tag, "repairs"));
        CompoundTag frozen = tag.m_128469_("frozen");
        for (String key : frozen.m_128431_()) {
            FrozenLocation location = FrozenLocation.load(frozen.m_128469_(key));
            if (location != null) {
                active.frozenLocations.put(key, location);
            }
        }
        CompoundTag searches = tag.m_128469_("searches");
        for (String key : searches.m_128431_()) {
            LocationSearch search = LocationSearch.load(searches.m_128469_(key));
            if (search != null) {
                active.locationSearches.put(key, search);
            }
        }
        if (tag.m_128441_("external")) {
            CompoundTag external = tag.m_128469_("external");
            active.externalConsumer = external.m_128461_("consumer");
            active.externalBinding = external.m_128461_("binding");
            active.externalDefinition = readDefinition(questId, external.m_128461_("definition"));
            active.unreadableDefinition = active.externalDefinition == null ? external.m_128461_("definition") : null;
        }
        return Optional.of(active);
    }

    @Nullable
    private static QuestDefinition readDefinition(ResourceLocation questId, String json) {
        try {
            JsonElement parsed = JsonParser.parseString(json);
            Optional<QuestDefinition> definition = QuestDefinition.CODEC.parse(JsonOps.INSTANCE, parsed).result();
            if (definition.isEmpty()) {
                McaQuests.LOGGER.warn("[MCA: Quests] A saved external contract of '{}' no longer reads; "
                        + "it keeps its progress and waits for its terms.", questId);
            }
            return definition.orElse(null);
        } catch (RuntimeException unreadable) {
            McaQuests.LOGGER.warn("[MCA: Quests] A saved external contract of '{}' is not valid JSON.", questId);
            return null;
        }
    }

    private static ListTag strings(Iterable<String> values) {
        ListTag list = new ListTag();
        values.forEach(value -> list.add(StringTag.m_129297_(value)));
        return list;
    }

    private static List<String> readStrings(CompoundTag tag, String key) {
        ListTag list = tag.m_128437_(key, Tag.TAG_STRING);
        List<String> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }
}
