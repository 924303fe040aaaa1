package dev.selradex.mcaquests.compat;

import dev.selradex.mcaquests.compat.townstead.v1.ApiBridge;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Everything Quests reads from or asks of Townstead. The defaults are the answers of an absent Townstead:
 * nothing granted, nothing read, nothing changed. {@link Holder#get()} is the bridge bound for the running server.
 */
public interface TownsteadBridge {

    default boolean isAvailable() {
        return false;
    }

    default boolean has(TownsteadCapability capability) {
        return false;
    }

    /** How the bridge is bound, for logs. */
    default String bindingPath() {
        return "none";
    }

    default Optional<TownsteadSettingsView> settings(MinecraftServer server) {
        return Optional.empty();
    }

    default Optional<TownsteadVillagerView> villager(Entity subject) {
        return Optional.empty();
    }

    default Optional<Needs> needs(Entity villager) {
        return Optional.empty();
    }

    default Optional<TownsteadResidentRecordView> lastKnownResident(MinecraftServer server, UUID villager) {
        return Optional.empty();
    }

    default Optional<TownsteadProfessionDefView> professionDefinition(String id) {
        return Optional.empty();
    }

    default List<String> professionIds() {
        return List.of();
    }

    /** Never null: {@link TownsteadProfessionTrackView#none} when there is no track to read. */
    default TownsteadProfessionTrackView professionTrack(String professionId) {
        return TownsteadProfessionTrackView.none(professionId);
    }

    default Optional<TownsteadCareerView> career(Entity subject) {
        return Optional.empty();
    }

    default Optional<TownsteadCareerProgressView> careerProgress(Entity subject, String careerId) {
        return Optional.empty();
    }

    /** Empty when the village is unknown; otherwise its buildings, possibly none. */
    default Optional<List<TownsteadVillageBuilding>> buildings(MinecraftServer server, ResourceLocation dimension,
                                                               int villageId) {
        return Optional.empty();
    }

    default List<TownsteadWorksiteView> worksites(MinecraftServer server, ResourceLocation dimension, int villageId) {
        return List.of();
    }

    default List<TownsteadOrderView> orders(MinecraftServer server, long worksiteId) {
        return List.of();
    }

    /** How many of an item (or of a tag's items) the village holds; empty when there is no reading. */
    default OptionalInt stockCount(ServerLevel level, int villageId, ResourceLocation itemOrTag, boolean isTag) {
        return OptionalInt.empty();
    }

    default Optional<TownsteadFactionView> settlementFaction(MinecraftServer server, ResourceLocation dimension,
                                                             int villageId) {
        return Optional.empty();
    }

    default Optional<TownsteadAuthorityView> mayAct(MinecraftServer server, UUID player, ResourceLocation faction,
                                                    ResourceLocation capability) {
        return Optional.empty();
    }

    /** The village's spirit (READ_SPIRIT). */
    default Optional<TownsteadSpiritView> spirit(MinecraftServer server, ResourceLocation dimension, int villageId) {
        return Optional.empty();
    }

    /** Whether the villager is scheduled to work now, and whether it is working (READ_SCHEDULE). */
    default Optional<TownsteadShiftView> shift(Entity villager) {
        return Optional.empty();
    }

    default TownsteadMutationResult awardPlayerCareerXp(ServerPlayer player, String careerId, int amount,
                                                        boolean respectDailyCap) {
        return TownsteadMutationResult.UNAVAILABLE;
    }

    default TownsteadChronicleOutcome recordChronicle(ServerLevel level, LivingEntity actor,
                                                      @Nullable LivingEntity other, String trigger, float magnitude,
                                                      Map<String, String> params) {
        return TownsteadChronicleOutcome.UNAVAILABLE;
    }

    /** A villager's need levels, keyed by need id. */
    record Needs(Map<String, TownsteadNeedLevelView> levels) {
        public Optional<TownsteadNeedLevelView> level(String needId) {
            return Optional.ofNullable(levels.get(needId));
        }
    }

    /** The bridge in force: the API-backed one while a server with Townstead runs, else the absent one. */
    final class Holder {
        private static final TownsteadBridge ABSENT = new TownsteadBridge() {};
        private static volatile TownsteadBridge current = ABSENT;

        private Holder() {}

        public static TownsteadBridge get() {
            return current;
        }

        /** Binds the API-backed bridge when Townstead and its v1 API are present, else the absent one. */
        public static TownsteadBridge bind() {
            current = ApiBridge.bind().orElse(ABSENT);
            return current;
        }

        public static void unbind() {
            current = ABSENT;
        }
    }
}
