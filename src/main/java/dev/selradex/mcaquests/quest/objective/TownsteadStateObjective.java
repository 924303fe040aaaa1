/*
 * Completes when a Townstead reading named by a path stays within optional inclusive bounds for a
 * number of ticks. Each poll measures the ticks elapsed since the previous poll and reads the
 * current value. It checks the bounds and passes the result to TownsteadObjectives.hold, which
 * accumulates held time or resets it according to reset_on_false. An empty reading returns before
 * hold is called.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * Keeps a Townstead reading (a {@link TownsteadObjectives} path) between {@code minimum} and
 * {@code maximum} for {@code hold_ticks}. An unknown reading neither credits nor resets.
 */
public record TownsteadStateObjective(TownsteadTarget target, String path, Optional<Double> minimum,
        Optional<Double> maximum, int holdTicks, boolean resetOnFalse)
        implements PollingObjective, TownsteadObjectives.PathObjective, TownsteadObjectives.Held {

    /**
     * Requires a path TownsteadObjectives knows and at least one bound. With neither bound, every
     * reading would count as met.
     */
    public static final Codec<TownsteadStateObjective> CODEC = TownsteadObjectives.checked(
            RecordCodecBuilder.<TownsteadStateObjective>mapCodec(i -> i.group(
                StrictCodecs.strictOptional(TownsteadTarget.CODEC, "target", TownsteadTarget.BOUND)
                        .forGetter(TownsteadStateObjective::target),
                Codec.STRING.fieldOf("path").forGetter(TownsteadStateObjective::path),
                StrictCodecs.strictOptional(Codec.DOUBLE, "minimum").forGetter(TownsteadStateObjective::minimum),
                StrictCodecs.strictOptional(Codec.DOUBLE, "maximum").forGetter(TownsteadStateObjective::maximum),
                StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "hold_ticks", 20).forGetter(TownsteadStateObjective::holdTicks),
                StrictCodecs.strictOptional(Codec.BOOL, "reset_on_false", true).forGetter(TownsteadStateObjective::resetOnFalse)
            ).apply(i, TownsteadStateObjective::new)), o -> TownsteadObjectives.knownPath(o.path)
            && (o.minimum.isPresent() || o.maximum.isPresent()),
            "townstead_state needs a known 'path' and a 'minimum' or 'maximum'");

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_STATE;
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        // A satisfied objective returns before the elapsed time is measured or any reading is
        // taken.
        if (isSatisfied(player, progress)) return false;
        ServerLevel level = (ServerLevel) player.m_9236_();
        // The elapsed time is measured before the reading is tried, using the configured poll
        // interval.
        long elapsed = TownsteadObjectives.elapsedSincePoll(progress, level.m_46467_(),
                McaQuestsConfig.COMMON.townsteadPollIntervalTicks.get());
        Optional<Double> value = reading(player, quest, progress, level);
        if (value.isEmpty()) return false;
        // Bounds are inclusive, and a missing bound always passes. For example, with a minimum of
        // 5 and no maximum, a reading of 5.0 is met and 4.9 is not.
        boolean met = minimum.map(m -> value.get() >= m).orElse(true) && maximum.map(m -> value.get() <= m).orElse(true);
        return TownsteadObjectives.hold(progress, met, resetOnFalse, elapsed);
    }

    @Override
    public Component describe() {
        // Both bounds set gives "between". With only a maximum, the first number argument falls
        // back to that maximum. Example: a maximum of 3 alone passes 3.0 and 3.0.
        String bounds = minimum.isEmpty() ? "at_most" : maximum.isEmpty() ? "at_least" : "between";
        return Component.m_237110_("mcaquests.objective.townstead_state." + bounds, pathName(),
                minimum.orElse(maximum.orElse(0.0)), maximum.orElse(0.0), TownsteadObjectives.seconds(holdTicks));
    }
}
