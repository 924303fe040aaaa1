/*
 * Parses a hangout-visit objective from data, rejecting a `recipient` target, then credits it from
 * Townstead hangout facts. For a named target, freezeBaseline binds one villager's UUID into the
 * progress, and onTownsteadEvent later accepts only that visitor; `VILLAGE_ANY` binds nothing and
 * checks the visitor's home village instead. Each credited visit adds one to the progress count
 * and stores its id in the progress extra data. current and isSatisfied read only that count.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.quest.target.TownsteadTargetResolver;
import dev.selradex.mcaquests.quest.townstead.TownsteadEventFact;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;

/**
 * Counts successful Townstead hangout visits, optionally only at one
 * {@code venue}. With the {@code VILLAGE_ANY} target any visitor from the
 * accepted village counts; otherwise only the bound villager does.
 *
 * <p>Each counted visit id is kept in a bounded list in the progress, so a
 * re-delivered visit is not counted twice.
 *
 * <p>{@code recipient} is rejected at parse time.
 */
public record TownsteadHangoutVisitObjective(TownsteadTarget target,
        Optional<ResourceLocation> venue, int count) implements TownsteadEventObjective {

    /** Per-progress list of already counted visit ids. */
    static final String K_VISITS = "townstead_hangout_visits";
    /**
     * Cap on remembered visit ids; when it is exceeded the list is trimmed from index 0, so it
     * keeps the 64 most recently credited ids.
     */
    static final int MAX_REMEMBERED = 64;

    /**
     * An absent `target` decodes as `VILLAGE_ANY` and an absent `venue` as empty.
     */
    private static final MapCodec<TownsteadHangoutVisitObjective> BASE = RecordCodecBuilder.mapCodec(i -> i.group(
            StrictCodecs.strictOptional(TownsteadTarget.CODEC, "target",
                    TownsteadTarget.VILLAGE_ANY).forGetter(TownsteadHangoutVisitObjective::target),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "venue")
                    .forGetter(TownsteadHangoutVisitObjective::venue),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(TownsteadHangoutVisitObjective::count)
    ).apply(i, TownsteadHangoutVisitObjective::new));

    /**
     * The target check runs only when decoding; encoding passes the record through unchanged.
     */
    public static final Codec<TownsteadHangoutVisitObjective> CODEC = BASE.flatXmap(
            o -> o.target() == TownsteadTarget.RECIPIENT
                    ? DataResult.<TownsteadHangoutVisitObjective>error(
                            () -> "townstead_hangout_visit 'target' cannot be 'recipient'")
                    : DataResult.success(o),
            DataResult::success).codec();

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_HANGOUT_VISIT;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_HANGOUTS);
    }

    @Override
    public Set<String> requiredSystems() {
        return Set.of("hangouts");
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        // Clamped so the shown progress never passes the goal, e.g. count 3 with 5 credits shows
        // 3.
        return Math.min(count, progress.count());
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        // Compares the raw count, so a count above the goal still counts as done.
        return progress.count() >= count;
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active,
            ObjectiveProgress progress, ServerLevel level) {
        // Returns early once a UUID is stored, so the first villager resolved stays the target on
        // later calls.
        if (target == TownsteadTarget.VILLAGE_ANY || progress.targetUuid() != null) return;
        TownsteadTargetResolver.resolveForObjective(target, player, active, progress, level)
                .ifPresent(v -> progress.setTargetUuid(v.m_20148_()));
    }

    /** The bound visitor, or empty for the {@code VILLAGE_ANY} target. */
    @Override
    public Optional<Entity> townsteadSubject(ServerPlayer player, ActiveQuest active,
            ObjectiveProgress progress, ServerLevel level) {
        if (target == TownsteadTarget.VILLAGE_ANY) return Optional.empty();
        // Resolution goes through the progress, so it can find the villager bound by
        // freezeBaseline.
        return TownsteadTargetResolver.resolveForObjective(target, player, active, progress, level);
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active,
            ObjectiveProgress progress, ServerLevel level) {
        Optional<Component> shared = TownsteadEventObjective.super.unavailableReason(
                player, active, progress, level);
        // Reasons from the parent interface take precedence over the village check below.
        if (shared.isPresent()) return shared;
        // An any-village hangout needs a known accepted village.
        if (target == TownsteadTarget.VILLAGE_ANY && TownsteadVillageRef.accepted(active).isEmpty()) {
            return Optional.of(Component.m_237115_("mcaquests.objective.townstead.village_unknown"));
        }
        return Optional.empty();
    }

    @Override
    public boolean onTownsteadEvent(ServerPlayer player, ActiveQuest active,
            ObjectiveProgress progress, TownsteadEventFact fact) {
        if (!(fact instanceof TownsteadEventFact.Hangout hangout)) return false;
        // Failed visits and visits after the goal is reached are dropped before any id is
        // recorded.
        if (!hangout.success() || progress.count() >= count) return false;
        // With no venue set, a visit at any venue passes this check.
        if (venue.isPresent() && !venue.get().equals(hangout.visit().venue())) return false;
        if (target == TownsteadTarget.VILLAGE_ANY) {
            // The visitor's home village must be the accepted village.
            Optional<TownsteadVillageRef> ref = TownsteadVillageRef.accepted(active);
            // Rejects when no village was accepted, when the fact carries no home village, or when
            // dimension and village id differ from the accepted one.
            if (ref.isEmpty() || hangout.homeVillage().isEmpty()
                    || !ref.get().is(hangout.dimension(), hangout.homeVillage().getAsInt())) return false;
        } else {
            UUID subject = progress.targetUuid();
            // If binding never succeeded the subject is null, so no visit counts for a named
            // target.
            if (subject == null || !subject.equals(hangout.visitor())) return false;
        }
        // Skip visits already counted, so a re-delivered event credits nothing.
        String id = hangout.visit().visitId().toString();
        // A missing list reads as a fresh empty list, which is stored back into the progress
        // below.
        ListTag seen = progress.extra().m_128437_(K_VISITS, Tag.TAG_STRING);
        // Linear scan over at most 64 ids.
        for (int i = 0; i < seen.size(); i++) if (seen.m_128778_(i).equals(id)) return false;
        // The new id is appended at the end, so the oldest ids sit at the front for trimming.
        seen.add(StringTag.m_129297_(id));
        while (seen.size() > MAX_REMEMBERED) seen.remove(0);
        // Written back so a freshly created list is actually kept in the progress.
        progress.extra().m_128365_(K_VISITS, seen);
        // Each distinct accepted visit adds exactly one.
        progress.add(1);
        return true;
    }

    @Override
    public boolean isTriviallySatisfied(QuestContext context) { return false; }

    @Override
    public Component describe() {
        // Translates the venue by key, falling back to its path with underscores as spaces, e.g.
        // `example:tea_house` becomes key `townstead.hangout.venue.example.tea_house` with
        // fallback "tea house".
        Component venueName = venue
                .map(rl -> Component.m_264568_(
                        "townstead.hangout.venue." + rl.m_135827_() + "." + rl.m_135815_(),
                        rl.m_135815_().replace('_', ' ')))
                .orElseGet(() -> Component.m_237115_("mcaquests.objective.townstead_hangout.any_venue"));
        String key = target == TownsteadTarget.VILLAGE_ANY
                ? "mcaquests.objective.townstead_hangout_visit.village"
                : "mcaquests.objective.townstead_hangout_visit.villager";
        // The target picks the village or villager wording; both take the count and the venue
        // name.
        return Component.m_237110_(key, new Object[]{count, venueName});
    }

}
