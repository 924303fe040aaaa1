/*
 * Counts consecutive work shifts in which one bound villager was found at work often enough,
 * judging each shift only after it ends. Each poll reads the villager's shift through the
 * Townstead bridge. Polls made during a shift add to two counters kept in the progress's extra
 * tag. The first poll made off shift then compares those counters with the coverage threshold,
 * clears them for the next shift, and either adds one to the streak or resets it. poll returns
 * true only when the streak count changed.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadShiftView;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * A villager works {@code shifts} work shifts in a row, each with at least {@code minimum_coverage}
 * of its polls spent at work. A shift is judged when it ends; a short one resets the streak when
 * {@code reset_on_miss} is set. Polls whose schedule cannot be read count neither way.
 */
public record TownsteadScheduleStreakObjective(TownsteadTarget target, int shifts, double minimumCoverage,
        boolean resetOnMiss) implements PollingObjective, TownsteadObjectives.Bound {

    /** Polls of the shift under way, and how many of them found the villager at work. */
    static final String K_POLLS = "townstead_shift_polls";
    /**
     * A missing key reads as 0, so a new shift starts from zero for both counters without any
     * setup.
     */
    static final String K_WORKED = "townstead_shift_worked";

    /**
     * Rejects a village-wide target, because the counters follow a single villager. Also rejects a
     * coverage outside (0, 1]: at 0, any shift with at least one poll would pass.
     */
    public static final Codec<TownsteadScheduleStreakObjective> CODEC = TownsteadObjectives.checked(
            RecordCodecBuilder.<TownsteadScheduleStreakObjective>mapCodec(i -> i.group(
                StrictCodecs.strictOptional(TownsteadTarget.CODEC, "target", TownsteadTarget.BOUND)
                        .forGetter(TownsteadScheduleStreakObjective::target),
                ExtraCodecs.f_144629_.fieldOf("shifts").forGetter(TownsteadScheduleStreakObjective::shifts),
                StrictCodecs.strictOptional(Codec.DOUBLE, "minimum_coverage", 0.5)
                        .forGetter(TownsteadScheduleStreakObjective::minimumCoverage),
                StrictCodecs.strictOptional(Codec.BOOL, "reset_on_miss", true).forGetter(TownsteadScheduleStreakObjective::resetOnMiss)
            ).apply(i, TownsteadScheduleStreakObjective::new)), o -> o.target != TownsteadTarget.VILLAGE_ANY
            && o.minimumCoverage > 0 && o.minimumCoverage <= 1,
            "townstead_schedule_streak is about one villager, with 'minimum_coverage' above 0 and at most 1");

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_SCHEDULE_STREAK;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        // The objective depends on Townstead exposing schedule reads; the shift lookup in poll
        // relies on it.
        return Set.of(TownsteadCapability.READ_SCHEDULE);
    }

    @Override
    public Set<String> requiredSystems() {
        return Set.of("shifts");
    }

    @Override
    public int required() {
        // Each covered shift adds one, so the streak is complete when the count reaches shifts.
        return shifts;
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        // Once the streak is complete, polling stops, so the counters no longer change.
        if (isSatisfied(player, progress)) return false;
        Optional<TownsteadShiftView> shift = townsteadSubject(player, quest, progress, (ServerLevel) player.m_9236_())
                .flatMap(TownsteadBridge.Holder.get()::shift);
        // When no shift can be read, the function returns before touching the counters, so the
        // poll is neither worked nor missed and the shift under way keeps its tally.
        if (shift.isEmpty()) return false;
        CompoundTag extra = progress.extra();
        int polls = extra.m_128451_(K_POLLS);
        if (shift.get().onShift()) {
            extra.m_128405_(K_POLLS, polls + 1);
            if (shift.get().atWork()) extra.m_128405_(K_WORKED, extra.m_128451_(K_WORKED) + 1);
            return false;
        }
        // An off-shift poll with no recorded polls means no shift is open. Without this check, 0
        // worked >= coverage times 0 would credit an empty shift on every poll between shifts.
        if (polls == 0) return false;
        // The shift just ended: judge it and start the next one fresh.
        boolean covered = extra.m_128451_(K_WORKED) >= minimumCoverage * polls;
        extra.remove(K_POLLS);
        extra.remove(K_WORKED);
        // A miss with reset off, or with the count already 0, changes nothing, so false is
        // returned even though the counters were cleared.
        if (covered) progress.add(1);
        else if (resetOnMiss && progress.count() > 0) progress.setCount(0);
        else return false;
        return true;
    }

    @Override
    public Component describe() {
        // The coverage is shown as a whole percentage, so 0.5 appears as 50.
        return Component.m_237110_("mcaquests.objective.townstead_schedule_streak", shifts,
                (int) Math.round(minimumCoverage * 100));
    }
}
