/*
 * Works out the guide a player sees for one quest objective: what to do, how far along it is,
 * whether it is blocked, and where to go. Guide providers are registered per objective type id,
 * and profile() memoises each objective instance's static GuideProfile until the quest registry's
 * generation changes. build() takes a Reading of the objective's live state and fills an
 * ObjectiveGuide.Builder in a fixed order: profile, progress, then an early return for complete or
 * blocked objectives, then the objective's own target, provider enrichment and authored metadata.
 * The reveal limit is applied last. Provider and objective exceptions are caught and logged at
 * most once per type, so a broken objective still yields a basic guide.
 */
package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.api.guide.ExecutionStatus;
import dev.selradex.mcaquests.api.guide.GuideContext;
import dev.selradex.mcaquests.api.guide.GuideProfile;
import dev.selradex.mcaquests.api.guide.GuideVerb;
import dev.selradex.mcaquests.api.guide.LocationState;
import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.api.guide.ObjectiveGuideProvider;
import dev.selradex.mcaquests.api.guide.ObservationQuality;
import dev.selradex.mcaquests.api.guide.ProgressKind;
import dev.selradex.mcaquests.api.guide.ProgressUnit;
import dev.selradex.mcaquests.api.guide.TargetRole;
import dev.selradex.mcaquests.data.QuestRegistry;
import dev.selradex.mcaquests.quest.guidance.GuidanceMeta.Reveal;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.ObjectiveSupport;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.QuestObjectiveType;
import dev.selradex.mcaquests.quest.objective.VillagerTargeted;
import dev.selradex.mcaquests.quest.template.PlaceholderResolver;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Resolves, enriches and caches an objective's guide. */
public final class ObjectiveGuides {
    /**
     * Keyed by objective type id, so registering again for the same type replaces the earlier
     * provider.
     */
    private static final Map<ResourceLocation, ObjectiveGuideProvider<?>> PROVIDERS = new ConcurrentHashMap<>();
    /**
     * Type ids whose failure has already been logged; an id stays here until resetReports() runs,
     * so each type warns at most once until then.
     */
    private static final Set<ResourceLocation> REPORTED = ConcurrentHashMap.newKeySet();
    // Keyed by objective identity, not by equals/hashCode.
    private static final Map<QuestObjective, GuideProfile> PROFILES = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * The check runs before each insert and uses '>', so the memo can hold 8193 entries before the
     * next profile() call clears it.
     */
    private static final int PROFILE_LIMIT = 8192;
    /**
     * Volatile so a generation stored by one thread is seen by others. The initial value
     * mismatches the registry generation on the first call unless the registry reports that same
     * value.
     */
    private static volatile int profilesGeneration = Integer.MIN_VALUE;
    /** Cell size in blocks of a coarse REGION reveal. */
    static final int REGION_GRID = 96;

    private ObjectiveGuides() {
    }

    /**
     * The profile memo is cleared because cached profiles may have come from the replaced provider
     * or from the legacy fallback. Earlier failure reports are kept.
     */
    public static <T extends QuestObjective> void register(QuestObjectiveType<T> type,
                                                           ObjectiveGuideProvider<? super T> provider) {
        if (type == null || provider == null) {
            throw new IllegalArgumentException("an objective guide needs a type and a provider");
        }
        PROVIDERS.put(type.id(), provider);
        PROFILES.clear();
    }

    public static boolean hasProvider(QuestObjectiveType<?> type) {
        // Bootstrapping first means built-in providers count even when this is the first guide
        // call.
        BuiltinGuides.bootstrap();
        return PROVIDERS.containsKey(type.id());
    }

    /**
     * Returns the same GuideProfile instance for repeated calls on one objective instance until
     * the memo is dropped. Two equal but distinct objectives are computed separately because of
     * the identity map.
     */
    public static GuideProfile profile(QuestObjective objective) {
        BuiltinGuides.bootstrap();
        // The cache is only a memo: it is dropped on a registry reload or once
        // it grows past the limit, costing one recompute per objective.
        int generation = QuestRegistry.generation();
        if (generation != profilesGeneration || PROFILES.size() > PROFILE_LIMIT) {
            PROFILES.clear();
            profilesGeneration = generation;
        }
        GuideProfile cached = PROFILES.get(objective);
        if (cached != null) {
            return cached;
        }
        GuideProfile built = computeProfile(objective);
        PROFILES.put(objective, built);
        return built;
    }

    /**
     * A provider's profile is accepted only when it is non-null and its instruction renders to
     * non-empty text. Otherwise, or when the provider throws anything including an Error, the
     * legacy profile is used.
     */
    private static GuideProfile computeProfile(QuestObjective objective) {
        ObjectiveGuideProvider<QuestObjective> provider = providerFor(objective);
        if (provider != null) {
            try {
                GuideProfile profile = provider.profile(objective);
                if (profile != null && !profile.instruction().getString().isEmpty()) {
                    return profile;
                }
            } catch (Throwable failure) {
                // A failing provider falls back to the legacy profile.
                report(objective, failure);
            }
        }
        return legacyProfile(objective);
    }

    /**
     * Event-driven objectives count accumulated events; others count what the player currently
     * holds. Both use the generic DO verb and STEPS unit.
     */
    static GuideProfile legacyProfile(QuestObjective objective) {
        return GuideProfile.at(
            GuideVerb.DO,
            ProgressUnit.STEPS,
            objective.isEventDriven() ? ProgressKind.ACCUMULATED : ProgressKind.POSSESSION,
            objective.describe(),
            Component.m_237115_("mcaquests.guide.legacy.counts"));
    }

    /**
     * register() only stores a provider that accepts the type's objective class under that type's
     * id, so the cast holds for objectives whose type() returns the type they were registered
     * with.
     */
    @SuppressWarnings("unchecked")
    private static ObjectiveGuideProvider<QuestObjective> providerFor(QuestObjective objective) {
        QuestObjectiveType<?> type = objective.type();
        return type == null ? null : (ObjectiveGuideProvider<QuestObjective>) PROVIDERS.get(type.id());
    }

    /** The authored key when there is one, otherwise '<type>#<index>'. */
    public static String key(GuidanceMeta meta, int index, QuestObjective objective) {
        return meta.forObjective(index)
            .map(GuidanceMeta.Entry::key)
            .orElseGet(() -> {
                QuestObjectiveType<?> type = objective.type();
                return (type == null ? "objective" : type.id().m_135815_()) + "#" + index;
            });
    }

    /**
     * The objective's own live reports. A throwing objective is caught here
     * and its first exception kept as the failure.
     */
    public record Reading(
        int current,
        boolean satisfied,
        Optional<Component> unavailable,
        @Nullable RuntimeException failure
    ) {
        /**
         * If current() or isSatisfied() throws, both are reset: current 0 and not satisfied, even
         * when current() had already succeeded. unavailableReason() is asked only for unsatisfied
         * objectives, and its failure is kept only when no earlier failure exists.
         */
        public static Reading of(GuideContext context) {
            QuestObjective objective = context.objective();
            ObjectiveProgress progress = context.progress();
            RuntimeException failed = null;
            int current;
            boolean satisfied;
            try {
                current = objective.current(context.player(), progress);
                satisfied = objective.isSatisfied(context.player(), progress);
            } catch (RuntimeException failure) {
                failed = failure;
                current = 0;
                satisfied = false;
            }
            Optional<Component> unavailable = Optional.empty();
            if (!satisfied) {
                try {
                    unavailable = objective.unavailableReason(
                        context.player(), context.active(), progress, context.level());
                } catch (RuntimeException failure) {
                    failed = failed == null ? failure : failed;
                }
            }
            return new Reading(current, satisfied, unavailable, failed);
        }

        /** True when the objective cannot be acted on right now. */
        public boolean blocked() {
            // A satisfied objective is never blocked. Otherwise, either an unavailable reason or
            // any caught failure blocks it.
            return !satisfied && (unavailable.isPresent() || failure != null);
        }
    }

    public static ObjectiveGuide build(GuideContext context) {
        // Reads the objective live; callers that already hold a Reading should pass it to avoid
        // calling the objective twice.
        return build(context, Reading.of(context));
    }

    public static ObjectiveGuide build(GuideContext context, Reading reading) {
        BuiltinGuides.bootstrap();
        QuestObjective objective = context.objective();
        ObjectiveProgress progress = context.progress();
        GuidanceMeta meta = context.definition().guidanceMeta();
        ObjectiveGuideProvider<QuestObjective> provider = providerFor(objective);

        // The profile supplies the defaults here; later steps may override its verb and
        // instruction.
        GuideProfile profile = profile(objective);
        ObjectiveGuide.Builder guide = ObjectiveGuide.builder(key(meta, context.index(), objective), context.index())
            .verb(profile.verb())
            .unit(profile.unit(), profile.kind())
            .instruction(profile.instruction())
            // Details mode resolves per-player text, falling back to the plain
            // description if that fails.
            .summary(context.detail() ? safeDescribe(context) : objective.describe())
            .observation(ObservationQuality.CURRENT);
        // Every count line from the profile is added before any branch, so complete and blocked
        // guides carry them too.
        profile.counts().forEach(guide::counts);

        // The failure is logged, but the guide continues with the zeroed reading rather than
        // aborting.
        if (reading.failure() != null) {
            report(objective, reading.failure());
        }
        // A negative required amount is clamped to 0.
        guide.progress(reading.current(), Math.max(0, objective.required()));

        // Completion returns early: no target, provider enrichment, hints or reveal handling
        // apply.
        if (reading.satisfied()) {
            return guide.execution(ExecutionStatus.COMPLETE)
                .location(LocationState.NONE)
                .build();
        }

        Optional<Component> unavailable = reading.unavailable();
        if (unavailable.isPresent()) {
            // A bound villager target that is gone counts as lost.
            boolean lost = objective instanceof VillagerTargeted targeted
                && ObjectiveSupport.boundTargetLost(
                    targeted.targetSelector(), context.active(), progress, context.level()).isPresent();
            // Blocked guides replace the profile's verb and instruction with WAIT and a fixed
            // lost/unavailable instruction. LOST needs both an unavailable reason and a lost bound
            // target; otherwise it is UNAVAILABLE.
            return guide.execution(lost ? ExecutionStatus.LOST : ExecutionStatus.UNAVAILABLE)
                .verb(GuideVerb.WAIT)
                .observation(ObservationQuality.UNKNOWN)
                .blocker(unavailable.get())
                .instruction(Component.m_237115_(
                    lost ? "mcaquests.guide.lost.how" : "mcaquests.guide.unavailable.how"))
                .build();
        }

        // Not satisfied and not blocked: ask the objective where to go.
        Optional<GuidanceTarget> target = Optional.empty();
        try {
            // A throwing guidance() leaves the target empty, so applyTarget() falls back to
            // locate-search or spatial handling.
            target = objective.guidance(context.player(), context.active(), progress, context.level());
        } catch (RuntimeException failure) {
            report(objective, failure);
        }
        applyTarget(guide, target, profile, progress);

        // Enrichment runs after the objective's target is set and before applyMeta(), so the
        // reveal limit also covers anything the provider writes.
        if (provider != null) {
            try {
                provider.enrich(context, objective, guide);
            } catch (Throwable failure) {
                // The guide built so far is still shipped.
                report(objective, failure);
            }
        }
        applyMeta(context, meta, guide, profile);
        return guide.build();
    }

    /**
     * Falls back to the context-free describe() when the per-player variant throws a
     * RuntimeException.
     */
    private static Component safeDescribe(GuideContext context) {
        try {
            return context.objective().describe(
                context.player(), context.active(), context.progress(), context.level());
        } catch (RuntimeException failure) {
            return context.objective().describe();
        }
    }

    static void applyTarget(ObjectiveGuide.Builder guide, Optional<GuidanceTarget> target,
                            GuideProfile profile, ObjectiveProgress progress) {
        if (target.isPresent()) {
            GuidanceTarget place = target.get();
            // The target and its location state come from the same value.
            guide.target(place).location(stateOf(place));
            // lastKnown is tested first, so a target that is both last-known and approximate is
            // marked AGED.
            if (place.lastKnown()) {
                guide.observation(ObservationQuality.AGED);
            } else if (place.approximate()) {
                guide.observation(ObservationQuality.CACHED);
            }
            return;
        }
        guide.noTarget();
        // No target: report a pending locate search if there is one.
        Optional<LocateCache.State> search = LocateCache.pending(progress);
        if (search.isPresent()) {
            // The SEARCHING, DEFERRED and FAILED states have their own handling; every other state
            // is reported as UNKNOWN with a "miss" blocker.
            switch (search.get()) {
                case SEARCHING -> guide.location(LocationState.SEARCHING)
                    .blocker(Component.m_237115_("mcaquests.guide.search.searching"));
                // A failed search is shown as deferred.
                case DEFERRED, FAILED -> guide.location(LocationState.DEFERRED)
                    .blocker(Component.m_237115_("mcaquests.guide.search.deferred"));
                default -> guide.location(LocationState.UNKNOWN)
                    .blocker(Component.m_237115_("mcaquests.guide.search.miss"));
            }
            return;
        }
        // A spatial objective without a place is UNKNOWN, any other NONE.
        guide.location(profile.spatial() ? LocationState.UNKNOWN : LocationState.NONE);
    }

    /**
     * The checks run in precedence order: an INSTRUCTION target is UNKNOWN even when it is also
     * flagged last-known or approximate.
     */
    public static LocationState stateOf(GuidanceTarget target) {
        if (target.kind() == GuidanceKind.INSTRUCTION) {
            return LocationState.UNKNOWN;
        }
        if (target.lastKnown()) {
            return LocationState.LAST_KNOWN;
        }
        if (target.approximate()) {
            return LocationState.APPROXIMATE;
        }
        // A target carrying an entity id is live; otherwise it is a fixed place.
        return target.entityId().isPresent() ? LocationState.LIVE : LocationState.FIXED;
    }

    private static void applyMeta(GuideContext context, GuidanceMeta meta,
                                  ObjectiveGuide.Builder guide, GuideProfile profile) {
        // The reveal is computed even without an authored entry, because the server cap still
        // applies.
        var entry = meta.forObjective(context.index());
        Reveal reveal = effectiveReveal(meta, context.index());
        if (entry.isEmpty()) {
            // The effective reveal still applies to an objective's own target.
            applyReveal(guide, reveal);
            return;
        }
        var authored = entry.get();
        PlaceholderResolver resolver = context.active().textResolver(context.player());
        // At most MAX_HINTS authored hints are kept, each resolved with the player's placeholder
        // resolver.
        authored.hints().stream().limit(GuidanceMeta.MAX_HINTS).forEach(hint -> guide.hint(hint.resolve(resolver)));

        // The objective's own target wins over authored sources; the first
        // source that yields a target is used.
        if (guide.target().isEmpty() && reveal != Reveal.WITHHELD) {
            // Sources are skipped under WITHHELD, because applyReveal() would drop their target
            // anyway. Sources are tried in order, and a throwing source is logged and treated as
            // yielding nothing.
            for (GuidanceMeta.Source source : authored.sources()) {
                Optional<GuidanceTarget> suggested = Optional.empty();
                try {
                    suggested = source.source().guidance(
                        context.player(), context.active(), context.progress(), context.level());
                } catch (RuntimeException failure) {
                    report(context.objective(), failure);
                }
                if (suggested.isPresent()) {
                    applyTarget(guide, suggested, profile, context.progress());
                    // The role is set after applyTarget(), so it marks the target as authored
                    // rather than the objective's own; portal sources become a travel leg.
                    guide.role(suggested.get().kind() == GuidanceKind.PORTAL
                        ? TargetRole.TRAVEL_LEG
                        : TargetRole.SUGGESTED_SOURCE);
                    break;
                }
            }
        }
        // Runs after sources, so an authored target is coarsened or withheld just like the
        // objective's own.
        applyReveal(guide, reveal);
    }

    /** An explicit per-objective reveal, capped by the server's policy. */
    public static Reveal effectiveReveal(GuidanceMeta meta, int index) {
        // Objectives without an authored entry default to STANDARD before the server cap is
        // applied.
        return meta.forObjective(index).map(GuidanceMeta.Entry::reveal).orElse(Reveal.STANDARD)
            .cappedBy(mostExplicitReveal());
    }

    /**
     * Only WITHHELD and REGION change the guide, and nothing happens without a target. WITHHELD
     * drops the target but keeps the SEARCH_REGION role; REGION leaves instruction-only targets
     * unchanged.
     */
    public static void applyReveal(ObjectiveGuide.Builder guide, Reveal reveal) {
        if (guide.target().isEmpty()) {
            return;
        }
        if (reveal == Reveal.WITHHELD) {
            guide.noTarget().location(LocationState.WITHHELD).role(TargetRole.SEARCH_REGION);
        } else if (reveal == Reveal.REGION) {
            GuidanceTarget exact = guide.target().get();
            if (exact.kind() != GuidanceKind.INSTRUCTION) {
                guide.target(coarse(exact)).location(LocationState.APPROXIMATE)
                    .role(TargetRole.SEARCH_REGION);
            }
        }
    }

    /**
     * The centre of the REGION_GRID cell holding the target, approximate and
     * without an entity id.
     */
    static GuidanceTarget coarse(GuidanceTarget exact) {
        // floorDiv rounds toward negative infinity, so cells tile evenly across zero. For example,
        // x=100 gives 1*96+48=144, x=-1 gives -1*96+48=-48, and x=95 gives 0+48=48. The y
        // coordinate is kept as is.
        BlockPos pos = exact.pos();
        BlockPos rounded = new BlockPos(
            Math.floorDiv(pos.m_123341_(), REGION_GRID) * REGION_GRID + REGION_GRID / 2,
            pos.m_123342_(),
            Math.floorDiv(pos.m_123343_(), REGION_GRID) * REGION_GRID + REGION_GRID / 2);
        // A villager target becomes a plain location once its id is dropped.
        return new GuidanceTarget(
            exact.kind() == GuidanceKind.VILLAGER ? GuidanceKind.LOCATION : exact.kind(),
            OptionalInt.empty(), rounded, exact.dimension(), exact.label(), REGION_GRID, true,
            exact.lastKnown(), 0.0f, true);
    }

    /** The most precision a server should ever grant any one objective. */
    static Reveal mostExplicitReveal() {
        try {
            // Reading the config can throw a RuntimeException, for example before the config is
            // available; STANDARD is used in that case.
            return McaQuestsConfig.COMMON.guidanceMostExplicitReveal.get();
        } catch (RuntimeException noConfig) {
            return Reveal.STANDARD;
        }
    }

    private static void report(QuestObjective objective, Throwable failure) {
        QuestObjectiveType<?> type = objective.type();
        // Objectives with a null type share one fallback id, so only the first of them is logged.
        ResourceLocation id = type == null ? new ResourceLocation("mcaquests", "unknown") : type.id();
        if (REPORTED.add(id)) {
            McaQuests.LOGGER.warn("[MCA: Quests] the guide for objective type '{}' failed; " +
                "its basic description is shown instead. Reported once per type.", id, failure);
        }
    }

    /**
     * Only the once-per-type log suppression is reset; cached profiles and providers are
     * untouched.
     */
    static void resetReports() {
        REPORTED.clear();
    }
}
