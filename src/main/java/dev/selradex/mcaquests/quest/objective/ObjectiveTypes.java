/*
 * Keeps a registry of objective types by resource id, and a codec that reads any objective through
 * that registry. Each built-in constant is registered under the mcaquests namespace while this
 * class initialises, and in the order it is declared. The shared map therefore holds every
 * built-in before any other call to register can run. Decoding reads the "type" id, looks it up in
 * the map, and hands the rest of the object to that type's codec. Encoding writes the id taken
 * from the objective's own type(). Lookups, additions and listings are synchronized on the class,
 * so they cannot overlap.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Every objective type by id, and the codec that reads any objective by its {@code "type"}.
 *
 * <p>The built-in types are registered here under {@code mcaquests:<name>}; another mod may add
 * its own with {@link #register(ResourceLocation, Codec)} while the game loads, before quests are
 * read.
 */
public final class ObjectiveTypes {

    /**
     * This field must stay above the constants. Static fields initialise from top to bottom, so a
     * map declared later would still be null when the first register call reaches putIfAbsent. A
     * LinkedHashMap keeps insertion order, and all() depends on that order.
     */
    private static final Map<ResourceLocation, QuestObjectiveType<?>> TYPES = new LinkedHashMap<>();

    // ---- Items -------------------------------------------------------------------------------------
    public static final QuestObjectiveType<ItemDeliveryObjective> ITEM_DELIVERY =
            register("item_delivery", ItemDeliveryObjective.CODEC);
    /**
     * Each constant is the value returned by register, so this field, the map entry and a decoded
     * "type" of mcaquests:deliver_to_villager all refer to the same type object.
     */
    public static final QuestObjectiveType<DeliverToVillagerObjective> DELIVER_TO_VILLAGER =
            register("deliver_to_villager", DeliverToVillagerObjective.CODEC);
    public static final QuestObjectiveType<ObtainItemObjective> OBTAIN_ITEM =
            register("obtain_item", ObtainItemObjective.CODEC);
    public static final QuestObjectiveType<CraftItemObjective> CRAFT_ITEM =
            register("craft_item", CraftItemObjective.CODEC);
    public static final QuestObjectiveType<FishItemObjective> FISH_ITEM =
            register("fish_item", FishItemObjective.CODEC);
    public static final QuestObjectiveType<UseItemObjective> USE_ITEM =
            register("use_item", UseItemObjective.CODEC);

    // ---- Blocks ------------------------------------------------------------------------------------
    public static final QuestObjectiveType<InteractBlockObjective> INTERACT_BLOCK =
            register("interact_block", InteractBlockObjective.CODEC);
    public static final QuestObjectiveType<BreakBlockObjective> BREAK_BLOCK =
            register("break_block", BreakBlockObjective.CODEC);
    public static final QuestObjectiveType<PlaceBlockObjective> PLACE_BLOCK =
            register("place_block", PlaceBlockObjective.CODEC);

    // ---- People ------------------------------------------------------------------------------------
    public static final QuestObjectiveType<TradeWithVillagerObjective> TRADE_WITH_VILLAGER =
            register("trade_with_villager", TradeWithVillagerObjective.CODEC);
    public static final QuestObjectiveType<TalkToProfessionObjective> TALK_TO_PROFESSION =
            register("talk_to_profession", TalkToProfessionObjective.CODEC);
    public static final QuestObjectiveType<EscortEntityObjective> ESCORT_ENTITY =
            register("escort_entity", EscortEntityObjective.CODEC);
    public static final QuestObjectiveType<ProtectEntityObjective> PROTECT_ENTITY =
            register("protect_entity", ProtectEntityObjective.CODEC);
    public static final QuestObjectiveType<DefendVillagerObjective> DEFEND_VILLAGER =
            register("defend_villager", DefendVillagerObjective.CODEC);
    public static final QuestObjectiveType<HealEntityObjective> HEAL_ENTITY =
            register("heal_entity", HealEntityObjective.CODEC);
    public static final QuestObjectiveType<CureVillagerObjective> CURE_VILLAGER =
            register("cure_villager", CureVillagerObjective.CODEC);
    public static final QuestObjectiveType<FindMissingRelativeObjective> FIND_MISSING_RELATIVE =
            register("find_missing_relative", FindMissingRelativeObjective.CODEC);

    // ---- Animals and combat ------------------------------------------------------------------------
    public static final QuestObjectiveType<BreedAnimalsObjective> BREED_ANIMALS =
            register("breed_animals", BreedAnimalsObjective.CODEC);
    public static final QuestObjectiveType<TameAnimalObjective> TAME_ANIMAL =
            register("tame_animal", TameAnimalObjective.CODEC);
    /**
     * KillEntityObjective.type() returns this constant, so an encoded kill objective writes
     * "mcaquests:kill_entity", and reading that id picks KillEntityObjective.CODEC again.
     */
    public static final QuestObjectiveType<KillEntityObjective> KILL_ENTITY =
            register("kill_entity", KillEntityObjective.CODEC);

    // ---- Places ------------------------------------------------------------------------------------
    public static final QuestObjectiveType<VisitBiomeObjective> VISIT_BIOME =
            register("visit_biome", VisitBiomeObjective.CODEC);
    public static final QuestObjectiveType<VisitDimensionObjective> VISIT_DIMENSION =
            register("visit_dimension", VisitDimensionObjective.CODEC);
    public static final QuestObjectiveType<EnterStructureObjective> ENTER_STRUCTURE =
            register("enter_structure", EnterStructureObjective.CODEC);
    public static final QuestObjectiveType<ReachLocationObjective> REACH_LOCATION =
            register("reach_location", ReachLocationObjective.CODEC);
    public static final QuestObjectiveType<BuildNearLocationObjective> BUILD_NEAR_LOCATION =
            register("build_near_location", BuildNearLocationObjective.CODEC);
    public static final QuestObjectiveType<DefendLocationObjective> DEFEND_LOCATION =
            register("defend_location", DefendLocationObjective.CODEC);
    public static final QuestObjectiveType<SleepOrRestObjective> SLEEP_OR_REST =
            register("sleep_or_rest", SleepOrRestObjective.CODEC);

    // ---- Other mods --------------------------------------------------------------------------------
    public static final QuestObjectiveType<BountifulBountiesObjective> BOUNTIFUL_BOUNTIES =
            register("bountiful_bounties", BountifulBountiesObjective.CODEC);
    /**
     * A duplicate name anywhere in this list would throw during class initialisation, and the
     * class would fail to load before any quest could be read.
     */
    public static final QuestObjectiveType<FtbqCompleteQuestObjective> FTBQ_COMPLETE_QUEST =
            register("ftbq_complete_quest", FtbqCompleteQuestObjective.CODEC);

    // ---- Townstead ---------------------------------------------------------------------------------
    public static final QuestObjectiveType<TownsteadStateObjective> TOWNSTEAD_STATE =
            register("townstead_state", TownsteadStateObjective.CODEC);
    public static final QuestObjectiveType<TownsteadChangeObjective> TOWNSTEAD_CHANGE =
            register("townstead_change", TownsteadChangeObjective.CODEC);
    public static final QuestObjectiveType<TownsteadProfessionProgressObjective> TOWNSTEAD_PROFESSION_PROGRESS =
            register("townstead_profession_progress", TownsteadProfessionProgressObjective.CODEC);
    public static final QuestObjectiveType<TownsteadBuildingRegisteredObjective> TOWNSTEAD_BUILDING_REGISTERED =
            register("townstead_building_registered", TownsteadBuildingRegisteredObjective.CODEC);
    public static final QuestObjectiveType<TownsteadSpiritProgressObjective> TOWNSTEAD_SPIRIT_PROGRESS =
            register("townstead_spirit_progress", TownsteadSpiritProgressObjective.CODEC);
    public static final QuestObjectiveType<TownsteadHealthyResidentsObjective> TOWNSTEAD_HEALTHY_RESIDENTS =
            register("townstead_healthy_residents", TownsteadHealthyResidentsObjective.CODEC);
    public static final QuestObjectiveType<TownsteadScheduleStreakObjective> TOWNSTEAD_SCHEDULE_STREAK =
            register("townstead_schedule_streak", TownsteadScheduleStreakObjective.CODEC);
    public static final QuestObjectiveType<TownsteadWorkCompletedObjective> TOWNSTEAD_WORK_COMPLETED =
            register("townstead_work_completed", TownsteadWorkCompletedObjective.CODEC);
    public static final QuestObjectiveType<TownsteadOrderConfiguredObjective> TOWNSTEAD_ORDER_CONFIGURED =
            register("townstead_order_configured", TownsteadOrderConfiguredObjective.CODEC);
    public static final QuestObjectiveType<TownsteadStockObjective> TOWNSTEAD_STOCK =
            register("townstead_stock", TownsteadStockObjective.CODEC);
    public static final QuestObjectiveType<TownsteadNeedBandObjective> TOWNSTEAD_NEED_BAND =
            register("townstead_need_band", TownsteadNeedBandObjective.CODEC);
    public static final QuestObjectiveType<TownsteadHangoutVisitObjective> TOWNSTEAD_HANGOUT_VISIT =
            register("townstead_hangout_visit", TownsteadHangoutVisitObjective.CODEC);
    public static final QuestObjectiveType<TownsteadVillagerConversationObjective> TOWNSTEAD_VILLAGER_CONVERSATION =
            register("townstead_villager_conversation", TownsteadVillagerConversationObjective.CODEC);
    /**
     * This is the last built-in. A call from another mod to register first triggers this class's
     * initialisation, so every id above is taken by then, and reusing one of them is refused.
     */
    public static final QuestObjectiveType<TownsteadPlayerCareerObjective> TOWNSTEAD_PLAYER_CAREER =
            register("townstead_player_career", TownsteadPlayerCareerObjective.CODEC);

    /** Reads and writes any registered objective, choosing the type from {@code "type"}. */
    public static final Codec<QuestObjective> CODEC = ResourceLocation.f_135803_
            .comapFlatMap(ObjectiveTypes::lookup, QuestObjectiveType::id)
            .dispatch("type", QuestObjective::type, QuestObjectiveType::codec);

    /**
     * No instances are made; everything here is static.
     */
    private ObjectiveTypes() {
    }

    /**
     * Built-in names gain the mcaquests namespace here. For example, "kill_entity" becomes
     * mcaquests:kill_entity, which is the id data files give in "type".
     */
    private static <T extends QuestObjective> QuestObjectiveType<T> register(String name, Codec<T> codec) {
        return register(new ResourceLocation("mcaquests", name), codec);
    }

    /**
     * Adds an objective type. An id already taken is refused, so no type silently replaces
     * another.
     */
    public static synchronized <T extends QuestObjective> QuestObjectiveType<T> register(ResourceLocation id,
                                                                                      Codec<T> codec) {
        // The type object is built before the check, so a refused id still leaves the existing
        // entry untouched.
        QuestObjectiveType<T> type = new QuestObjectiveType<>(id, codec);
        // putIfAbsent returns the value already stored, so a non-null result means the id is taken
        // and the new type was not stored.
        if (TYPES.putIfAbsent(id, type) != null) {
            // The failure is an exception, not a DataResult, because registering twice is a setup
            // error and not bad quest data.
            throw new IllegalStateException("Objective type " + id + " is already registered");
        }
        // Callers keep this object as their handle. It is the same instance the map holds, so
        // dispatch finds the matching codec.
        return type;
    }

    /**
     * Returns empty for an id that is not registered. Because it is synchronized, it never reads
     * the map while a register call is changing it.
     */
    public static synchronized Optional<QuestObjectiveType<?>> byId(ResourceLocation id) {
        return Optional.ofNullable(TYPES.get(id));
    }

    /** Every registered type, in registration order. */
    public static synchronized Collection<QuestObjectiveType<?>> all() {
        // The values are copied into a new list, so later registrations do not change a collection
        // that was already returned, and callers cannot change the registry through it.
        return Collections.unmodifiableCollection(new ArrayList<>(TYPES.values()));
    }

    /**
     * The id codec uses this method while decoding. It turns a failed lookup into a DataResult
     * error, so the quest that has an unknown type is reported and nothing is thrown.
     */
    private static DataResult<QuestObjectiveType<?>> lookup(ResourceLocation id) {
        // byId runs under the class lock, and this private helper needs no lock of its own.
        QuestObjectiveType<?> type = byId(id).orElse(null);
        // For example, "type": "mcaquests:kill_entity" succeeds with KILL_ENTITY, while an id no
        // one registered fails with "unknown objective type '<id>'". A type registered after a
        // quest is read does not help that quest.
        return type != null ? DataResult.success(type)
                : DataResult.error(() -> "unknown objective type '" + id + "'");
    }
}
