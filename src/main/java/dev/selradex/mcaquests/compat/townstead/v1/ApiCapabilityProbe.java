/*
 * Lists each Townstead v1 API member that Quests calls, together with the capabilities it backs
 * and a probe that checks the member is available. probe() runs every entry against a live API
 * instance. It collects every listed capability, removes any capability whose member failed, and
 * returns the survivors together with the failing member names in table order. Most probes only
 * resolve a public method signature by reflection. The settings and politics probes also check
 * that a real implementation is returned, and the event probes load their record classes.
 */
package dev.selradex.mcaquests.compat.townstead.v1;

import com.aetherianartificer.townstead.api.v1.CalendarApi;
import com.aetherianartificer.townstead.api.v1.ChroniclesApi;
import com.aetherianartificer.townstead.api.v1.HangoutsApi;
import com.aetherianartificer.townstead.api.v1.PoliticsApi;
import com.aetherianartificer.townstead.api.v1.ProfessionsApi;
import com.aetherianartificer.townstead.api.v1.SettingsApi;
import com.aetherianartificer.townstead.api.v1.SocialApi;
import com.aetherianartificer.townstead.api.v1.TownsteadApiV1;
import com.aetherianartificer.townstead.api.v1.VillagersApi;
import com.aetherianartificer.townstead.api.v1.VillagesApi;
import com.aetherianartificer.townstead.api.v1.WorkApi;
import com.aetherianartificer.townstead.api.v1.event.ConversationHeldEvent;
import com.aetherianartificer.townstead.api.v1.event.HangoutEndedEvent;
import com.aetherianartificer.townstead.api.v1.event.WorkCompletedEvent;
import com.aetherianartificer.townstead.api.v1.model.VillageId;

import dev.selradex.mcaquests.compat.TownsteadCapability;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Maps the Townstead v1 API members Quests calls onto the capabilities they back, and probes which
 * of those members the installed API actually provides.
 */
final class ApiCapabilityProbe {
    /** One API member Quests calls, with the capabilities that depend on it. */
    record Member(String name, Set<TownsteadCapability> capabilities, Probe probe) {}

    /** Checks whether a single API member is available. */
    @FunctionalInterface
    interface Probe {
        /**
         * Returning false and throwing are treated the same by probe(), except for
         * VirtualMachineError, which is rethrown.
         */
        boolean present(TownsteadApiV1 api) throws Throwable;
    }

    /**
     * bound holds the capabilities whose members all passed, and missing holds the names of failed
     * members in MEMBERS order; both are unmodifiable.
     */
    record Result(Set<TownsteadCapability> bound, List<String> missing) {}

    /**
     * A capability named by several entries is bound only if every one of them passes;
     * READ_SKILL_REGISTRY, for example, needs four methods to resolve. Entries with no
     * capabilities can only add a name to missing. Each entry's getRecordComponents check returns
     * null unless the class is a record, and a class that fails to load throws, which also counts
     * as absent.
     */
    private static final List<Member> MEMBERS = List.of(
            member("villagers.snapshot",
                    api -> declared(VillagersApi.class, "snapshot", Entity.class),
                    TownsteadCapability.READ_VILLAGER, TownsteadCapability.READ_NEEDS,
                    TownsteadCapability.READ_SCHEDULE, TownsteadCapability.READ_PROFESSION),
            member("calendar.today", api -> declared(CalendarApi.class, "today", MinecraftServer.class),
                    TownsteadCapability.READ_CALENDAR),
            member("villages.buildingAt",
                    api -> declared(VillagesApi.class, "buildingAt", ServerLevel.class, BlockPos.class),
                    TownsteadCapability.READ_BUILDING),
            member("villages.buildings",
                    api -> declared(VillagesApi.class, "buildings", MinecraftServer.class, VillageId.class),
                    TownsteadCapability.READ_BUILDING),
            member("social.root", api -> declared(SocialApi.class, "root", ResourceLocation.class),
                    TownsteadCapability.READ_ROOT),
            member("social.gene", api -> declared(SocialApi.class, "gene", ResourceLocation.class),
                    TownsteadCapability.READ_GENE),
            member("villages.spirit",
                    api -> declared(VillagesApi.class, "spirit", MinecraftServer.class, VillageId.class),
                    TownsteadCapability.READ_SPIRIT),
            member("villages.isKnownSpirit",
                    api -> declared(VillagesApi.class, "isKnownSpirit", String.class),
                    TownsteadCapability.READ_SPIRIT),
            member("professions.track",
                    api -> declared(ProfessionsApi.class, "track", String.class),
                    TownsteadCapability.READ_PROFESSION_SPEC),
            member("professions.isKnownSkill",
                    api -> declared(ProfessionsApi.class, "isKnownSkill", ResourceLocation.class),
                    TownsteadCapability.READ_SKILL_REGISTRY),
            member("professions.skillIds",
                    api -> declared(ProfessionsApi.class, "skillIds"),
                    TownsteadCapability.READ_SKILL_REGISTRY),
            member("professions.learnedSkills",
                    api -> declared(ProfessionsApi.class, "learnedSkills", Entity.class),
                    TownsteadCapability.READ_SKILL_REGISTRY),
            member("professions.hasSkill",
                    api -> declared(ProfessionsApi.class, "hasSkill", Entity.class, ResourceLocation.class),
                    TownsteadCapability.READ_SKILL_REGISTRY),
            member("villagers.adjustNeed",
                    api -> declared(VillagersApi.class, "adjustNeed", Entity.class, String.class, int.class, ResourceLocation.class),
                    TownsteadCapability.MUTATE_NEEDS),
            member("villagers.setNeed",
                    api -> declared(VillagersApi.class, "setNeed", Entity.class, String.class, int.class, ResourceLocation.class),
                    TownsteadCapability.MUTATE_NEEDS),
            member("professions.awardXp",
                    api -> declared(ProfessionsApi.class, "awardXp", Entity.class, String.class, int.class, boolean.class, ResourceLocation.class),
                    TownsteadCapability.AWARD_PROFESSION_XP),
            member("professions.learnSkill",
                    api -> declared(ProfessionsApi.class, "learnSkill", Entity.class, ResourceLocation.class, boolean.class, ResourceLocation.class),
                    TownsteadCapability.MUTATE_SKILLS),
            member("professions.forgetSkill",
                    api -> declared(ProfessionsApi.class, "forgetSkill", Entity.class, ResourceLocation.class, boolean.class, ResourceLocation.class),
                    TownsteadCapability.MUTATE_SKILLS),
            member("social.dispatchTaskTransition",
                    api -> declared(SocialApi.class, "dispatchTaskTransition", ServerLevel.class, LivingEntity.class, ResourceLocation.class, String.class),
                    TownsteadCapability.DISPATCH_REACTION),
            // Settings need a real backend, not just resolvable methods.
            member("settings", ApiCapabilityProbe::settingsImplemented, TownsteadCapability.READ_SETTINGS),
            member("settings.systems", api -> declared(SettingsApi.class, "systems"), TownsteadCapability.READ_SETTINGS),
            member("settings.systemEnabled", api -> declared(SettingsApi.class, "systemEnabled", String.class),
                    TownsteadCapability.READ_SETTINGS),
            member("settings.flag", api -> declared(SettingsApi.class, "flag", String.class, boolean.class),
                    TownsteadCapability.READ_SETTINGS),
            member("settings.keys", api -> declared(SettingsApi.class, "keys"), TownsteadCapability.READ_SETTINGS),
            member("settings.contentEnabled",
                    api -> declared(SettingsApi.class, "contentEnabled", ResourceLocation.class),
                    TownsteadCapability.READ_SETTINGS),
            member("professions.profession", api -> declared(ProfessionsApi.class, "profession", String.class),
                    TownsteadCapability.READ_CAREERS),
            member("professions.professionIds", api -> declared(ProfessionsApi.class, "professionIds"),
                    TownsteadCapability.READ_CAREERS),
            member("professions.progress", api -> declared(ProfessionsApi.class, "progress", Entity.class, String.class),
                    TownsteadCapability.READ_CAREERS),
            member("professions.career", api -> declared(ProfessionsApi.class, "career", Entity.class),
                    TownsteadCapability.READ_CAREERS),
            member("villagers.needs", api -> declared(VillagersApi.class, "needs", Entity.class),
                    TownsteadCapability.READ_NEED_LEVELS),
            member("work.worksites", api -> declared(WorkApi.class, "worksites", MinecraftServer.class, VillageId.class),
                    TownsteadCapability.READ_WORK),
            member("work.worksite", api -> declared(WorkApi.class, "worksite", MinecraftServer.class, long.class),
                    TownsteadCapability.READ_WORK),
            member("work.orders", api -> declared(WorkApi.class, "orders", MinecraftServer.class, long.class),
                    TownsteadCapability.READ_WORK),
            member("work.countItem",
                    api -> declared(WorkApi.class, "countItem", ServerLevel.class, VillageId.class, ResourceLocation.class),
                    TownsteadCapability.READ_STOCK),
            member("work.countTag",
                    api -> declared(WorkApi.class, "countTag", ServerLevel.class, VillageId.class, ResourceLocation.class),
                    TownsteadCapability.READ_STOCK),
            member("hangouts.visit", api -> declared(HangoutsApi.class, "visit", Entity.class),
                    TownsteadCapability.READ_HANGOUTS),
            member("hangouts.venueIds", api -> declared(HangoutsApi.class, "venueIds"),
                    TownsteadCapability.READ_HANGOUTS),
            member("chronicles.emit",
                    api -> declared(ChroniclesApi.class, "emit", ServerLevel.class, LivingEntity.class,
                            LivingEntity.class, String.class, float.class, Map.class),
                    TownsteadCapability.RECORD_CHRONICLES),
            // Politics need a real backend, not just resolvable methods.
            member("politics", ApiCapabilityProbe::politicsImplemented, TownsteadCapability.READ_POLITICS),
            member("politics.faction", api -> declared(PoliticsApi.class, "faction", MinecraftServer.class, VillageId.class),
                    TownsteadCapability.READ_POLITICS),
            member("politics.governance", api -> declared(PoliticsApi.class, "governance", MinecraftServer.class, ResourceLocation.class),
                    TownsteadCapability.READ_POLITICS),
            member("politics.mayAct",
                    api -> declared(PoliticsApi.class, "mayAct", MinecraftServer.class, UUID.class, ResourceLocation.class, ResourceLocation.class),
                    TownsteadCapability.READ_POLITICS),
            // Event classes are checked by loading them as records.
            member("event.WorkCompletedEvent", api -> WorkCompletedEvent.class.getRecordComponents() != null,
                    TownsteadCapability.OBSERVE_WORK),
            member("event.ConversationHeldEvent",
                    api -> ConversationHeldEvent.class.getRecordComponents() != null,
                    TownsteadCapability.OBSERVE_CONVERSATIONS),
            member("event.HangoutEndedEvent",
                    api -> HangoutEndedEvent.class.getRecordComponents() != null,
                    TownsteadCapability.READ_HANGOUTS),
            // Members that back no capability; they are only reported when missing.
            member("villagers.record", api -> declared(VillagersApi.class, "record", MinecraftServer.class, UUID.class)),
            member("villages.village", api -> declared(VillagesApi.class, "village", MinecraftServer.class, VillageId.class)));

    // Capabilities keyed by member name.
    private static final Map<String, Set<TownsteadCapability>> BY_NAME = byName();

    /**
     * Runs during static initialisation after MEMBERS has been assigned, because MEMBERS is
     * declared above BY_NAME. Reordering those two fields would make this loop read a null list.
     * If two members shared a name, the later entry's capabilities would replace the earlier ones
     * here.
     */
    private static Map<String, Set<TownsteadCapability>> byName() {
        Map<String, Set<TownsteadCapability>> byName = new LinkedHashMap<>();
        for (Member member : MEMBERS) {
            byName.put(member.name(), member.capabilities());
        }
        return Collections.unmodifiableMap(byName);
    }

    private ApiCapabilityProbe() {}

    /** Builds a member with an unmodifiable capability set. */
    private static Member member(String name, Probe probe, TownsteadCapability... capabilities) {
        // EnumSet.of(first, rest...) needs at least one element, so an empty varargs array falls
        // back to Set.of(). The first capability is passed both as the first argument and inside
        // the array, and the set removes the duplicate. For example, member(name, probe,
        // READ_CALENDAR) yields {READ_CALENDAR}.
        Set<TownsteadCapability> set = capabilities.length == 0
                ? Set.of()
                : Collections.unmodifiableSet(EnumSet.of(capabilities[0], capabilities));
        return new Member(name, set, probe);
    }

    /**
     * Returns the shared table itself, which List.of made unmodifiable.
     */
    static List<Member> members() {
        return MEMBERS;
    }

    /** The capabilities backed by the named member, or none if the name is unknown. */
    static Set<TownsteadCapability> dependents(String member) {
        // An unknown name yields an empty set rather than null, so callers can iterate the result
        // without a check.
        return BY_NAME.getOrDefault(member, Set.of());
    }

    static Result probe(TownsteadApiV1 api) {
        // listed gathers every capability any member names, whatever the outcome of its probe, so
        // bound can never include a capability absent from the table.
        EnumSet<TownsteadCapability> listed = EnumSet.noneOf(TownsteadCapability.class);
        EnumSet<TownsteadCapability> broken = EnumSet.noneOf(TownsteadCapability.class);
        List<String> missing = new ArrayList<>();
        for (Member member : MEMBERS) {
            listed.addAll(member.capabilities());
            boolean present;
            try {
                // Each probe gets the live API instance, though the signature probes only inspect
                // the facade class.
                present = member.probe().present(api);
            } catch (Throwable absent) {
                // Any failure to resolve a member counts as absent; VM errors still propagate.
                if (absent instanceof VirtualMachineError fatal) {
                    throw fatal;
                }
                // Examples that end here are NoSuchMethodException from declared and
                // NoClassDefFoundError from a missing event class, which is a LinkageError and not
                // a VirtualMachineError.
                present = false;
            }
            // A failed member that backs no capability only adds its name to missing.
            if (!present) {
                missing.add(member.name());
                broken.addAll(member.capabilities());
            }
        }
        // copyOf is given an EnumSet, so it works even when listed is empty. Removing broken
        // afterwards means one failure is enough to drop a capability. For example, if
        // politicsImplemented returns false, READ_POLITICS is removed even though its three method
        // checks pass.
        EnumSet<TownsteadCapability> bound = EnumSet.copyOf(listed);
        bound.removeAll(broken);
        // Both collections are wrapped or copied so callers cannot change a Result after it is
        // built.
        return new Result(Collections.unmodifiableSet(bound), List.copyOf(missing));
    }

    /**
     * getMethod finds public methods, including inherited ones, only when the parameter types
     * match exactly, and it does not check the return type. A mismatch throws
     * NoSuchMethodException instead of returning false, and probe() counts that as absent.
     */
    private static boolean declared(Class<?> facade, String name, Class<?>... parameters)
            throws NoSuchMethodException {
        facade.getMethod(name, parameters);
        return true;
    }

    /** True only when the API overrides {@code settings()} and returns a settings implementation
     * that is neither empty nor relying on the interface's {@code systems()} default. */
    private static boolean settingsImplemented(TownsteadApiV1 api) throws NoSuchMethodException {
        // getMethod on the runtime class reports TownsteadApiV1 as the declaring class when the
        // implementation does not override settings() and relies on the interface default.
        Method accessor = api.getClass().getMethod("settings");
        if (accessor.getDeclaringClass() == TownsteadApiV1.class) {
            return false; // interface default, no backend
        }
        // Calling the accessor may throw, and probe() then counts the member as absent.
        SettingsApi settings = api.settings();
        // EMPTY is compared by reference, so only that exact shared instance counts as having no
        // backend.
        if (settings == null || settings == SettingsApi.EMPTY) {
            return false;
        }
        // If systems() is still declared on SettingsApi, the returned object uses the interface
        // default and is treated as having no backend.
        return settings.getClass().getMethod("systems").getDeclaringClass() != SettingsApi.class;
    }

    /** True only when the API overrides {@code politics()} and returns a non-empty implementation. */
    private static boolean politicsImplemented(TownsteadApiV1 api) throws NoSuchMethodException {
        // This is the same declaring-class test as for settings, applied to politics().
        Method accessor = api.getClass().getMethod("politics");
        if (accessor.getDeclaringClass() == TownsteadApiV1.class) {
            return false; // interface default, no backend
        }
        PoliticsApi politics = api.politics();
        // A null result or the shared EMPTY instance means there is no politics backend; any other
        // object passes without further checks.
        return politics != null && politics != PoliticsApi.EMPTY;
    }
}
