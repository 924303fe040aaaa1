/*
 * Adapts Townstead's v1 API to the TownsteadBridge answers. bind builds an instance only when the
 * townstead mod is loaded and TownsteadApiV1.get yields an API, runs the capability probe once and
 * keeps its result. Most reads then go through read, which returns the caller's absent value
 * unless the probe bound that capability. An unbound capability therefore answers exactly as an
 * absent Townstead would. API models are mapped into Quests views, mostly through ApiReads. The
 * two mutations check their capability first and turn any RuntimeException into a logged
 * UNAVAILABLE.
 */
package dev.selradex.mcaquests.compat.townstead.v1;

import com.aetherianartificer.townstead.api.v1.TownsteadApiV1;
import com.aetherianartificer.townstead.api.v1.model.VillageId;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.compat.TownsteadAuthorityView;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadCareerProgressView;
import dev.selradex.mcaquests.compat.TownsteadCareerView;
import dev.selradex.mcaquests.compat.TownsteadChronicleOutcome;
import dev.selradex.mcaquests.compat.TownsteadFactionView;
import dev.selradex.mcaquests.compat.TownsteadMutationResult;
import dev.selradex.mcaquests.compat.TownsteadOrderView;
import dev.selradex.mcaquests.compat.TownsteadProfessionDefView;
import dev.selradex.mcaquests.compat.TownsteadProfessionTrackView;
import dev.selradex.mcaquests.compat.TownsteadResidentRecordView;
import dev.selradex.mcaquests.compat.TownsteadSettingsView;
import dev.selradex.mcaquests.compat.TownsteadVillageBuilding;
import dev.selradex.mcaquests.compat.TownsteadVillagerView;
import dev.selradex.mcaquests.compat.TownsteadWorksiteView;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

/** The bridge over Townstead's v1 API. Each read answers only under the capability the probe bound for it. */
public final class ApiBridge implements TownsteadBridge {
    /**
     * Passed to awardXp as the source of every career XP award made by this bridge.
     */
    private static final ResourceLocation XP_SOURCE = new ResourceLocation("mcaquests", "quest_reward");

    private final TownsteadApiV1 api;
    /**
     * Fixed for the instance's lifetime: capabilities are probed again only when bind creates a
     * new bridge.
     */
    private final ApiCapabilityProbe.Result probe;

    private ApiBridge(TownsteadApiV1 api, ApiCapabilityProbe.Result probe) {
        this.api = api;
        this.probe = probe;
    }

    /** The API-backed bridge when Townstead is loaded and its v1 API is installed; empty otherwise. */
    public static Optional<TownsteadBridge> bind() {
        // An unloaded mod or an empty TownsteadApiV1.get both yield empty, which makes Holder fall
        // back to its absent bridge.
        if (!ModList.get().isLoaded("townstead")) return Optional.empty();
        return TownsteadApiV1.get().map(api -> {
            ApiBridge bridge = new ApiBridge(api, ApiCapabilityProbe.probe(api));
            // Logs how many capabilities the probe bound against the enum's total, with any
            // missing names appended by bindingPath.
            McaQuests.LOGGER.info("[MCA: Quests] Bound {}: {} of {} capabilities", bridge.bindingPath(),
                    bridge.probe.bound().size(), TownsteadCapability.values().length);
            return bridge;
        });
    }

    /**
     * The Supplier defers the API call, so it is never made when the capability is unbound; the
     * absent value is returned unchanged.
     */
    private <T> T read(TownsteadCapability capability, Supplier<T> read, T absent) {
        return has(capability) ? read.get() : absent;
    }

    /**
     * Builds the API's village key from a dimension and a village id for the building, worksite,
     * faction and stock reads.
     */
    private static VillageId village(ResourceLocation dimension, int villageId) {
        return new VillageId(dimension, villageId);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean has(TownsteadCapability capability) {
        // Membership in the probe's bound set is the gate for each capability check, while
        // isAvailable stays true even if that set is empty.
        return probe.bound().contains(capability);
    }

    @Override
    public String bindingPath() {
        // Appends the probe's missing list only when it is non-empty, so a complete probe logs
        // just the plain API name.
        return "Townstead v1 API" + (probe.missing().isEmpty() ? "" : " (missing " + probe.missing() + ")");
    }

    @Override
    public Optional<TownsteadSettingsView> settings(MinecraftServer server) {
        return read(TownsteadCapability.READ_SETTINGS, () -> ApiReads.settings(api), Optional.empty());
    }

    @Override
    public Optional<TownsteadVillagerView> villager(Entity subject) {
        return read(TownsteadCapability.READ_VILLAGER, () -> api.villagers().snapshot(subject)
                .map(v -> new TownsteadVillagerView(v.professionId(), v.professionXp(), v.professionLevel())),
                Optional.empty());
    }

    @Override
    public Optional<Needs> needs(Entity villager) {
        return read(TownsteadCapability.READ_NEED_LEVELS,
                () -> api.villagers().needs(villager).map(n -> new Needs(ApiReads.levels(n))), Optional.empty());
    }

    @Override
    public Optional<TownsteadResidentRecordView> lastKnownResident(MinecraftServer server, UUID villager) {
        // This read is gated by the probe's missing list naming "villagers.record" rather than by
        // a capability, and otherwise calls the API directly.
        if (probe.missing().contains("villagers.record")) return Optional.empty();
        return api.villagers().record(server, villager).map(r -> new TownsteadResidentRecordView(r.alive(),
                r.village().dimension(), r.village().villageId()));
    }

    @Override
    public Optional<TownsteadProfessionDefView> professionDefinition(String id) {
        return read(TownsteadCapability.READ_CAREERS, () -> ApiReads.profession(api, id), Optional.empty());
    }

    @Override
    public List<String> professionIds() {
        return read(TownsteadCapability.READ_CAREERS, () -> ApiReads.professionIds(api), List.of());
    }

    @Override
    public TownsteadProfessionTrackView professionTrack(String professionId) {
        // An unbound capability and an absent track both end in none(professionId), keeping the
        // never-null contract of professionTrack.
        return read(TownsteadCapability.READ_PROFESSION_SPEC, () -> api.professions().track(professionId)
                .map(t -> ApiReads.trackView(professionId, t)), Optional.<TownsteadProfessionTrackView>empty())
                .orElseGet(() -> TownsteadProfessionTrackView.none(professionId));
    }

    @Override
    public Optional<TownsteadCareerView> career(Entity subject) {
        return read(TownsteadCapability.READ_CAREERS, () -> ApiReads.career(api, subject), Optional.empty());
    }

    @Override
    public Optional<TownsteadCareerProgressView> careerProgress(Entity subject, String careerId) {
        return read(TownsteadCapability.READ_CAREERS, () -> ApiReads.progress(api, subject, careerId),
                Optional.empty());
    }

    @Override
    public Optional<List<TownsteadVillageBuilding>> buildings(MinecraftServer server, ResourceLocation dimension,
                                                              int villageId) {
        return read(TownsteadCapability.READ_BUILDING,
                () -> ApiReads.buildings(api, server, village(dimension, villageId)), Optional.empty());
    }

    @Override
    public List<TownsteadWorksiteView> worksites(MinecraftServer server, ResourceLocation dimension, int villageId) {
        return read(TownsteadCapability.READ_WORK,
                () -> ApiReads.worksites(api, server, village(dimension, villageId)), List.of());
    }

    @Override
    public List<TownsteadOrderView> orders(MinecraftServer server, long worksiteId) {
        return read(TownsteadCapability.READ_WORK, () -> ApiReads.orders(api, server, worksiteId), List.of());
    }

    @Override
    public OptionalInt stockCount(ServerLevel level, int villageId, ResourceLocation itemOrTag, boolean isTag) {
        // The village key is taken from the level's own dimension id, and is built before the
        // READ_STOCK gate is checked.
        VillageId id = village(level.m_46472_().m_135782_(), villageId);
        // isTag chooses between counting a tag's items and counting the single item.
        return read(TownsteadCapability.READ_STOCK, () -> isTag
                ? api.work().countTag(level, id, itemOrTag)
                : api.work().countItem(level, id, itemOrTag), OptionalInt.empty());
    }

    @Override
    public Optional<TownsteadFactionView> settlementFaction(MinecraftServer server, ResourceLocation dimension,
                                                            int villageId) {
        return read(TownsteadCapability.READ_POLITICS,
                () -> ApiReads.faction(api, server, village(dimension, villageId)), Optional.empty());
    }

    @Override
    public Optional<TownsteadAuthorityView> mayAct(MinecraftServer server, UUID player, ResourceLocation faction,
                                                   ResourceLocation capability) {
        return read(TownsteadCapability.READ_POLITICS, () -> api.politics().mayAct(server, player, faction, capability)
                .map(ApiReads::authority), Optional.empty());
    }

    @Override
    public TownsteadMutationResult awardPlayerCareerXp(ServerPlayer player, String careerId, int amount,
                                                       boolean respectDailyCap) {
        // Without the capability the API is not called at all.
        if (!has(TownsteadCapability.AWARD_PROFESSION_XP)) return TownsteadMutationResult.UNAVAILABLE;
        try {
            // A positive award count means APPLIED; zero or less means NO_EFFECT, so a returned 0
            // reports that Townstead accepted the request but nothing changed.
            return api.professions().awardXp(player, careerId, amount, respectDailyCap, XP_SOURCE) > 0
                    ? TownsteadMutationResult.APPLIED : TownsteadMutationResult.NO_EFFECT;
        } catch (RuntimeException e) {
            // The failure is logged with the career id and reported as UNAVAILABLE, the same
            // answer an absent Townstead gives.
            McaQuests.LOGGER.error("[MCA: Quests] Townstead refused career XP for {}", careerId, e);
            return TownsteadMutationResult.UNAVAILABLE;
        }
    }

    @Override
    public TownsteadChronicleOutcome recordChronicle(ServerLevel level, LivingEntity actor,
                                                     @Nullable LivingEntity other, String trigger, float magnitude,
                                                     Map<String, String> params) {
        // Without the capability the chronicle API is not called.
        if (!has(TownsteadCapability.RECORD_CHRONICLES)) return TownsteadChronicleOutcome.UNAVAILABLE;
        try {
            // true from emit means RECORDED and false means NO_STORY.
            return api.chronicles().emit(level, actor, other, trigger, magnitude, params)
                    ? TownsteadChronicleOutcome.RECORDED : TownsteadChronicleOutcome.NO_STORY;
        } catch (RuntimeException e) {
            // The failure is logged with the trigger and reported as UNAVAILABLE, the same answer
            // an absent Townstead gives.
            McaQuests.LOGGER.error("[MCA: Quests] Townstead failed to record chronicle {}", trigger, e);
            return TownsteadChronicleOutcome.UNAVAILABLE;
        }
    }
}
