/*
 * Turns Townstead v1 API snapshot records into this mod's neutral view types, keeping no state of
 * its own. Methods that take the API call one of its sub-APIs (settings, professions, villages,
 * work, politics) and pass each snapshot through a matching conversion method here. Those
 * conversion methods can also be called directly on a snapshot. Most list results from API reads
 * are List.copyOf copies. careerView and levels instead hand back the ArrayList or LinkedHashMap
 * they filled.
 */
package dev.selradex.mcaquests.compat.townstead.v1;

import com.aetherianartificer.townstead.api.v1.SettingsApi;
import com.aetherianartificer.townstead.api.v1.TownsteadApiV1;
import com.aetherianartificer.townstead.api.v1.model.AuthorityDecision;
import com.aetherianartificer.townstead.api.v1.model.BuildingSnapshot;
import com.aetherianartificer.townstead.api.v1.model.CareerSnapshot;
import com.aetherianartificer.townstead.api.v1.model.FactionSnapshot;
import com.aetherianartificer.townstead.api.v1.model.GovernanceSnapshot;
import com.aetherianartificer.townstead.api.v1.model.HangoutVisitSnapshot;
import com.aetherianartificer.townstead.api.v1.model.NeedsSnapshot;
import com.aetherianartificer.townstead.api.v1.model.OrderSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ProfessionProgressSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ProfessionSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ProgressionTrackSnapshot;
import com.aetherianartificer.townstead.api.v1.model.VillageId;
import com.aetherianartificer.townstead.api.v1.model.WorksiteSnapshot;

import dev.selradex.mcaquests.compat.TownsteadAuthorityView;
import dev.selradex.mcaquests.compat.TownsteadCareerProgressView;
import dev.selradex.mcaquests.compat.TownsteadCareerView;
import dev.selradex.mcaquests.compat.TownsteadFactionView;
import dev.selradex.mcaquests.compat.TownsteadHangoutVisitView;
import dev.selradex.mcaquests.compat.TownsteadNeedLevelView;
import dev.selradex.mcaquests.compat.TownsteadOrderView;
import dev.selradex.mcaquests.compat.TownsteadProfessionDefView;
import dev.selradex.mcaquests.compat.TownsteadProfessionTrackView;
import dev.selradex.mcaquests.compat.TownsteadSettingsView;
import dev.selradex.mcaquests.compat.TownsteadVillageBuilding;
import dev.selradex.mcaquests.compat.TownsteadWorksiteView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/** Stateless v1-record to neutral-view conversions. */
final class ApiReads {

    /**
     * Only static conversions live here, so the class is never instantiated.
     */
    private ApiReads() {}

    /** Settings flag names mapped to the need ids they switch on or off. */
    private static final Map<String, String> NEED_SWITCHES = Map.of(
            "enableVillagerHunger", TownsteadNeedLevelView.HUNGER,
            "enableVillagerThirst", TownsteadNeedLevelView.THIRST,
            "enableVillagerFatigue", TownsteadNeedLevelView.ENERGY,
            "enableVillagerTemperature", TownsteadNeedLevelView.TEMPERATURE);

    // --- settings ---

    static Optional<TownsteadSettingsView> settings(TownsteadApiV1 api) {
        // Either a null settings sub-API or the EMPTY constant means there is nothing to read, so
        // no settings view is produced.
        SettingsApi settingsApi = api.settings();
        if (settingsApi == null || settingsApi == SettingsApi.EMPTY) {
            return Optional.empty();
        }
        // The system ids are copied once so that the disabled scan and the view see the same list.
        // An empty list also yields Optional.empty, so a view exists only when at least one system
        // is reported.
        List<String> systems = List.copyOf(settingsApi.systems());
        if (systems.isEmpty()) {
            return Optional.empty();
        }
        // A LinkedHashSet keeps the disabled systems in the order systems() listed them. It holds
        // exactly those ids for which systemEnabled returned false.
        Set<String> disabled = new LinkedHashSet<>();
        for (String system : systems) {
            if (!settingsApi.systemEnabled(system)) {
                disabled.add(system);
            }
        }
        Map<String, Boolean> needs = new LinkedHashMap<>();
        // Keys may carry a dotted prefix, and only the segment after the last dot is matched
        // against NEED_SWITCHES. For example, "needs.enableVillagerThirst" has its last dot at
        // index 5, giving flag "enableVillagerThirst" and need THIRST. A key with no dot is
        // matched whole.
        for (String key : settingsApi.keys()) {
            int dot = key.lastIndexOf('.');
            String flag = dot < 0 ? key : key.substring(dot + 1);
            String need = NEED_SWITCHES.get(flag);
            // When several keys end in the same flag, the first one returned by keys() wins and
            // later ones are skipped. The flag is read with a default of true. A need with no
            // matching key is simply absent from the map.
            if (need != null && !needs.containsKey(need)) {
                needs.put(need, settingsApi.flag(key, true));
            }
        }
        return Optional.of(new TownsteadSettingsView(systems, disabled, needs));
    }

    /**
     * A null settings sub-API counts every pack as enabled. Otherwise the pack id is passed to the
     * sub-API's contentEnabled.
     */
    static boolean contentEnabled(TownsteadApiV1 api, ResourceLocation packId) {
        SettingsApi settingsApi = api.settings();
        return settingsApi == null || settingsApi.contentEnabled(packId);
    }

    // --- professions: thin field-for-field re-mappings of the v1 records ---

    static Optional<TownsteadProfessionDefView> profession(TownsteadApiV1 api, String id) {
        return api.professions().profession(id).map(ApiReads::professionView);
    }

    static TownsteadProfessionDefView professionView(ProfessionSnapshot profession) {
        // The optional track is converted together with the profession id, so the track view
        // carries the id of its owner.
        Optional<TownsteadProfessionTrackView> track = profession.track()
                .map(t -> trackView(profession.id(), t));
        return new TownsteadProfessionDefView(profession.id(), profession.displayName(),
                profession.aliases(), profession.levelNames(), profession.hidden(), track);
    }

    static TownsteadProfessionTrackView trackView(String professionId, ProgressionTrackSnapshot track) {
        // A track whose maxTier or maxXp is zero or negative is replaced by
        // TownsteadProfessionTrackView.none for that profession. Otherwise a negative daily XP cap
        // is clamped, so -5 becomes 0.
        if (track.maxTier() <= 0 || track.maxXp() <= 0) {
            return TownsteadProfessionTrackView.none(professionId);
        }
        return new TownsteadProfessionTrackView(professionId, track.tierThresholds(),
                track.maxTier(), track.maxXp(), Math.max(0, track.dailyXpCap()), true);
    }

    static List<String> professionIds(TownsteadApiV1 api) {
        return List.copyOf(api.professions().professionIds());
    }

    static Optional<TownsteadCareerProgressView> progress(TownsteadApiV1 api, Entity villager, String profession) {
        return api.professions().progress(villager, profession).map(ApiReads::progressView);
    }

    static TownsteadCareerProgressView progressView(ProfessionProgressSnapshot progress) {
        return new TownsteadCareerProgressView(progress.professionId(), progress.xp(),
                progress.tier(), progress.maxTier(), progress.xpToday(), progress.xpToNextTier(),
                progress.lastTierUpTick());
    }

    static Optional<TownsteadCareerView> career(TownsteadApiV1 api, Entity villager) {
        return api.professions().career(villager).map(ApiReads::careerView);
    }

    static TownsteadCareerView careerView(CareerSnapshot career) {
        // Each progress snapshot is converted through progressView in the career's own order. The
        // mutable ArrayList is passed to the view as is.
        List<TownsteadCareerProgressView> progress = new ArrayList<>();
        for (ProfessionProgressSnapshot entry : career.progress()) {
            progress.add(progressView(entry));
        }
        return new TownsteadCareerView(career.primaryVocation(), career.careerHistory(),
                career.acquiredCareers(), career.learnedSkills(), career.lastVocationChangeDay(),
                progress);
    }

    // --- need levels ---

    /** Copies the levels in the snapshot's key order. */
    static Map<String, TownsteadNeedLevelView> levels(NeedsSnapshot needs) {
        // The LinkedHashMap keeps the iteration order of needs.levels(). Its keys are that map's
        // keys, not level.needId().
        Map<String, TownsteadNeedLevelView> out = new LinkedHashMap<>();
        needs.levels().forEach((need, level) -> out.put(need, new TownsteadNeedLevelView(
                level.needId(), level.value(), level.min(), level.max(), level.neutral(),
                level.band(), level.crisis(), level.enabled())));
        return out;
    }

    // --- villages and work ---

    /** Empty when the village does not resolve; otherwise its buildings, possibly none. */
    static Optional<List<TownsteadVillageBuilding>> buildings(
            TownsteadApiV1 api, MinecraftServer server, VillageId id) {
        // Checking the village first separates an unknown village (Optional.empty) from a known
        // village with no buildings (an empty list).
        if (api.villages().village(server, id).isEmpty()) {
            return Optional.empty();
        }
        List<TownsteadVillageBuilding> out = new ArrayList<>();
        for (BuildingSnapshot building : api.villages().buildings(server, id)) {
            // Completion is always wrapped with Optional.of, so converted buildings always carry a
            // completion value.
            out.add(new TownsteadVillageBuilding(building.id(), building.type(),
                    building.size(), building.center(), Optional.of(building.complete())));
        }
        return Optional.of(List.copyOf(out));
    }

    static List<TownsteadWorksiteView> worksites(TownsteadApiV1 api, MinecraftServer server, VillageId id) {
        List<TownsteadWorksiteView> out = new ArrayList<>();
        // Unlike buildings, no village lookup is made here. Whatever work().worksites returns is
        // converted, possibly nothing.
        for (WorksiteSnapshot site : api.work().worksites(server, id)) {
            out.add(worksiteView(site));
        }
        return List.copyOf(out);
    }

    static Optional<TownsteadWorksiteView> worksite(TownsteadApiV1 api, MinecraftServer server, long id) {
        return api.work().worksite(server, id).map(ApiReads::worksiteView);
    }

    static TownsteadWorksiteView worksiteView(WorksiteSnapshot worksite) {
        // The optional village record is reduced to its villageId, for example a village with id 7
        // gives OptionalInt.of(7). A worksite with no village gives OptionalInt.empty.
        OptionalInt village = worksite.village()
                .map(v -> OptionalInt.of(v.villageId()))
                .orElseGet(OptionalInt::empty);
        return new TownsteadWorksiteView(worksite.id(), worksite.binding(), worksite.dimension(),
                worksite.anchor(), worksite.name(), village, worksite.driver(), worksite.orderCount());
    }

    static List<TownsteadOrderView> orders(TownsteadApiV1 api, MinecraftServer server, long worksite) {
        List<TownsteadOrderView> out = new ArrayList<>();
        for (OrderSnapshot order : api.work().orders(server, worksite)) {
            // Each order snapshot is copied field for field, in the order the work API returns
            // them.
            out.add(new TownsteadOrderView(order.worksiteId(), order.index(), order.output(),
                    order.product(), order.kind(), order.mode(), order.target(), order.scope(),
                    order.paused(), order.profession(), order.minRank(), order.villager(),
                    order.operation()));
        }
        return List.copyOf(out);
    }

    // --- hangout visits ---

    static TownsteadHangoutVisitView visitView(HangoutVisitSnapshot visit) {
        // Pure field-for-field copy of the visit snapshot; no API call is made.
        return new TownsteadHangoutVisitView(visit.visitId(), visit.visitor(), visit.dimension(),
                visit.venue(), visit.buildingId(), visit.venueAnchor(), visit.phase(),
                visit.createdAt(), visit.presentAt(), visit.exitReason());
    }

    // --- politics ---

    static Optional<TownsteadFactionView> faction(TownsteadApiV1 api, MinecraftServer server, VillageId id) {
        Optional<FactionSnapshot> found = api.politics().faction(server, id);
        if (found.isEmpty()) {
            return Optional.empty();
        }
        FactionSnapshot f = found.get();
        // The faction view starts with all four governance fields empty. They are filled only if a
        // governance record is found.
        TownsteadFactionView view = new TownsteadFactionView(f.id(), f.kind(), f.name(), f.status(),
                f.holdsLand(), f.memberCount(), f.parent(), Optional.empty(), OptionalInt.empty(),
                Optional.empty(), Optional.empty());
        // Governance is looked up by the faction's own id, not by the village id the faction was
        // found with.
        Optional<GovernanceSnapshot> governance = api.politics().governance(server, f.id());
        if (governance.isPresent()) {
            GovernanceSnapshot g = governance.get();
            // withGovernance returns a new view, so the result is reassigned. A faction without
            // governance keeps the empty fields.
            view = view.withGovernance(g.head(), g.legitimacy(), g.band(), g.provider());
        }
        return Optional.of(view);
    }

    // --- a pure conversion, no API call ---

    static TownsteadAuthorityView authority(AuthorityDecision decision) {
        // A missing reason becomes townstead:unknown, so the view always gets a non-null reason.
        ResourceLocation reason = decision.reason() != null
                ? decision.reason()
                : new ResourceLocation("townstead", "unknown");
        return new TownsteadAuthorityView(decision.allowed(), reason, decision.grantingBond());
    }
}
