/*
 * Tracks a player's career progress in one named career by polling the Townstead bridge, with the
 * goal chosen by exactly one of xp_delta, target_xp or target_tier. The career id is canonicalised
 * on first use and cached in the progress extras, so every later read uses the same id. For a
 * delta goal, freezeBaseline records the player's XP once, and poll measures the gain against that
 * stored number. Each poll turns the current XP or tier into a reached value and raises the stored
 * count to it, capped at required(). isSatisfied then compares that count with required().
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadCareerProgressView;
import dev.selradex.mcaquests.compat.TownsteadCareerView;
import dev.selradex.mcaquests.compat.TownsteadProfessionTrackView;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.TownsteadCareers;
import dev.selradex.mcaquests.quest.TownsteadNames;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * Player-scoped career XP. One of three goals is supplied per objective, and the goal picks the
 * reading:
 * <ul>
 *   <li>{@code target_tier} — passes once the player's career tier reaches the target;</li>
 *   <li>{@code target_xp} — an absolute total the player must reach;</li>
 *   <li>{@code xp_delta} — XP gained after the baseline was frozen, measured against that
 *       baseline.</li>
 * </ul>
 */
public record TownsteadPlayerCareerObjective(
        String career, OptionalInt xpDelta, OptionalInt targetXp, OptionalInt targetTier,
        boolean requireAcquired) implements PollingObjective, TownsteadObjective {

    /** The baseline path used for the career XP reading. */
    private static final String BASELINE_PATH = "career.xp";
    /** Progress key holding the bound career. */
    static final String K_CAREER = "townstead_career";

    /**
     * The record holds OptionalInt goals, but the codec fields use Optional<Integer>, so box and
     * unbox convert between the two forms. require_acquired defaults to false, and this codec does
     * not check how many goals were given.
     */
    private static final MapCodec<TownsteadPlayerCareerObjective> BASE = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("career").forGetter(TownsteadPlayerCareerObjective::career),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "xp_delta")
                    .forGetter(o -> box(o.xpDelta())),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "target_xp")
                    .forGetter(o -> box(o.targetXp())),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "target_tier")
                    .forGetter(o -> box(o.targetTier())),
            StrictCodecs.strictOptional(Codec.BOOL, "require_acquired", false)
                    .forGetter(TownsteadPlayerCareerObjective::requireAcquired))
            .apply(i, (c, d, x, t, a) -> new TownsteadPlayerCareerObjective(
                    c, unbox(d), unbox(x), unbox(t), a)));

    /**
     * flatXmap runs validateGoal only when decoding; encoding passes the value through unchecked
     * with DataResult::success.
     */
    public static final Codec<TownsteadPlayerCareerObjective> CODEC =
            BASE.flatXmap(TownsteadPlayerCareerObjective::validateGoal, DataResult::success).codec();

    /**
     * The blank-career check runs before the goal count. For example, giving both xp_delta and
     * target_tier makes goals 2, and decoding fails with the exactly-one message.
     */
    private static DataResult<TownsteadPlayerCareerObjective> validateGoal(
            TownsteadPlayerCareerObjective o) {
        int goals = (o.xpDelta.isPresent() ? 1 : 0)
                + (o.targetXp.isPresent() ? 1 : 0) + (o.targetTier.isPresent() ? 1 : 0);
        if (o.career.isBlank()) {
            return DataResult.error(() -> "townstead_player_career needs a 'career'");
        }
        if (goals != 1) {
            return DataResult.error(() -> "townstead_player_career takes exactly one of "
                    + "'xp_delta', 'target_xp' or 'target_tier'");
        }
        return DataResult.success(o);
    }

    /**
     * box and unbox are exact inverses: an empty value maps to empty and a present int keeps its
     * value.
     */
    private static Optional<Integer> box(OptionalInt value) {
        return value.isPresent() ? Optional.of(value.getAsInt()) : Optional.empty();
    }

    private static OptionalInt unbox(Optional<Integer> value) {
        return value.map(OptionalInt::of).orElseGet(OptionalInt::empty);
    }

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_PLAYER_CAREER;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_CAREERS, TownsteadCapability.READ_PROFESSION_SPEC);
    }

    @Override
    public Set<String> requiredSystems() {
        return Set.of("careers");
    }

    /**
     * Goals are checked in the order delta, then absolute XP, then tier, and a tier goal never
     * needs less than 1. For example, target_tier 0 gives 1 and xp_delta 150 gives 150.
     */
    @Override
    public int required() {
        if (xpDelta.isPresent()) return xpDelta.getAsInt();
        return targetXp.isPresent() ? targetXp.getAsInt() : Math.max(1, targetTier.orElse(1));
    }

    /**
     * Caps the displayed progress so that a count stored above the goal never shows past it.
     */
    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        return Math.min(required(), progress.count());
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        return progress.count() >= required();
    }

    /**
     * The bound career. Resolved to its canonical id the first time the engine touches this
     * objective and stored in the progress extras, so later reads reuse the stored id.
     */
    private String bound(ObjectiveProgress progress) {
        // Reads whatever id is already cached under K_CAREER in this objective's progress extras.
        String bound = progress.extra().m_128461_(K_CAREER);
        // On the first touch the configured career is canonicalised and written back, so later
        // reads skip TownsteadCareers.canonical.
        if (bound.isEmpty()) {
            bound = TownsteadCareers.canonical(career);
            progress.extra().m_128359_(K_CAREER, bound);
        }
        return bound;
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                               ServerLevel level) {
        // The target UUID is set on every call, for every goal type, even when the baseline is
        // already frozen.
        progress.setTargetUuid(player.m_20148_());
        String bound = bound(progress);
        // Only delta goals need a baseline. Freezing it just once keeps a repeat call from moving
        // the baseline forward, which would erase XP already gained.
        if (xpDelta.isEmpty() || TownsteadBaseline.isFrozen(progress)) return;
        // A player with no reading for this career starts from a baseline of 0.
        int xp = TownsteadBridge.Holder.get().careerProgress(player, bound)
                .map(TownsteadCareerProgressView::xp).orElse(0);
        TownsteadBaseline.freeze(progress, "player", BASELINE_PATH,
                player.m_20148_(), xp, level.m_46467_());
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active,
                                                 ObjectiveProgress progress, ServerLevel level) {
        // The shared Townstead checks come first, and the career-specific reasons apply only when
        // those pass.
        Optional<Component> base =
                TownsteadObjective.super.unavailableReason(player, active, progress, level);
        if (base.isPresent()) return base;
        String bound = bound(progress);
        // An unknown career gets its own reason, separate from an unusable track.
        if (TownsteadCareers.definition(bound).isEmpty()) {
            return Optional.of(Component.m_237110_(
                    "mcaquests.objective.townstead.career_missing",
                    TownsteadNames.profession(bound)));
        }
        TownsteadProfessionTrackView track = TownsteadBridge.Holder.get().professionTrack(bound);
        // Three cases make the track unusable: a non-progressive track, a tier the track does not
        // support, or a target_xp above the track's maxXp. For example, target_xp 5000 against a
        // maxXp of 4000 yields track_missing.
        if (!track.progressive()
                || (targetTier.isPresent() && !track.supportsTier(targetTier.getAsInt()))
                || (targetXp.isPresent() && targetXp.getAsInt() > track.maxXp())) {
            return Optional.of(Component.m_237110_(
                    "mcaquests.objective.townstead.track_missing",
                    TownsteadNames.profession(bound)));
        }
        return Optional.empty();
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        String bound = bound(progress);
        TownsteadBridge bridge = TownsteadBridge.Holder.get();

        // A player with no career view counts as not having acquired the career. The poll then
        // changes nothing.
        if (requireAcquired && !bridge.career(player)
                .map(c -> c.acquiredCareers().contains(bound)).orElse(false)) {
            return false;
        }

        if (xpDelta.isPresent() && !TownsteadBaseline.isFrozen(progress)) {
            // No baseline yet: freeze one now and let the delta start accruing from here.
            freezeBaseline(player, quest, progress, (ServerLevel) player.m_9236_());
            // Returning false means no progress is credited on the poll that froze the baseline.
            return false;
        }

        // With no reading, both XP and tier read as 0, so reached is 0 and the count cannot rise.
        Optional<TownsteadCareerProgressView> reading = bridge.careerProgress(player, bound);
        int xp = reading.map(TownsteadCareerProgressView::xp).orElse(0);
        int tier = reading.map(TownsteadCareerProgressView::tier).orElse(0);

        final int reached;
        if (targetTier.isPresent()) {
            reached = tier;
        } else if (targetXp.isPresent()) {
            reached = xp;
        } else {
            // Worked example: with a baseline of 120 and current XP of 300, reached is 180. If XP
            // later drops to 100, the result is clamped to 0. A missing baseline also gives 0.
            OptionalDouble baseline = TownsteadBaseline.number(progress);
            reached = baseline.isEmpty() ? 0 : (int) Math.max(0.0, xp - baseline.getAsDouble());
        }
        // The count only ever rises. A fall in XP or tier never lowers stored progress, and an
        // unchanged value reports no update.
        if (reached <= progress.count()) return false;
        // The count is capped at the goal. For example, with required 150 and reached 180, the
        // count stored is 150.
        progress.setCount(Math.min(required(), reached));
        return true;
    }

    @Override
    public boolean isTriviallySatisfied(QuestContext context) {
        // A delta goal only counts XP gained after the baseline, so it is never pre-completed.
        if (xpDelta.isPresent()) return false;
        // No progress record exists here, so the id is canonicalised directly instead of going
        // through bound().
        String bound = TownsteadCareers.canonical(career);
        Optional<TownsteadCareerProgressView> reading = TownsteadBridge.Holder.get()
                .careerProgress(context.player(), bound);
        // A player with no reading for this career is not pre-completed, whatever the goal.
        if (reading.isEmpty()) return false;
        if (requireAcquired && !TownsteadBridge.Holder.get().career(context.player())
                .map(TownsteadCareerView::acquiredCareers)
                .map(set -> set.contains(bound)).orElse(false)) {
            return false;
        }
        // The delta case has already returned above. With validation allowing only one goal, the
        // XP branch compares against target_xp. For example, targetTier 3 with a current tier of 4
        // passes.
        return targetTier.isPresent()
                ? reading.get().tier() >= targetTier.getAsInt()
                : reading.get().xp() >= targetXp.orElse(Integer.MAX_VALUE);
    }

    @Override
    public Component describe() {
        // A tier goal shows the rank name for that tier. Any other goal shows required(), which is
        // either the target XP or the delta.
        Component name = TownsteadCareers.name(career);
        if (targetTier.isPresent()) {
            return Component.m_237110_("mcaquests.objective.townstead_player_career_tier",
                    TownsteadCareers.rank(career, targetTier.getAsInt()), name);
        }
        return Component.m_237110_(
                "mcaquests.objective.townstead_player_career_xp", required(), name);
    }
}
