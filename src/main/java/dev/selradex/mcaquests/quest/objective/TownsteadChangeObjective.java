/*
 * Measures how far a Townstead reading has moved in the requested direction since the starting
 * value was frozen. freezeBaseline() binds the villager for villager paths and freezes the
 * starting reading. poll() then clamps the signed difference into the stored count and records
 * whether the value lies inside the optional final bounds, and isSatisfied() needs both. Until a
 * baseline exists, a poll only tries to freeze one.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Moves a Townstead reading by {@code change} from its value at acceptance (negative: a fall),
 * optionally ending between {@code minimum_final} and {@code maximum_final}. Progress follows the
 * reading both ways; an unknown reading keeps the last progress rather than reading 0.
 */
public record TownsteadChangeObjective(TownsteadTarget target, String path, int change, Optional<Double> minimumFinal,
        Optional<Double> maximumFinal) implements PollingObjective, TownsteadObjectives.PathObjective {

    /** Whether the last reading was inside the final bounds. */
    static final String K_FINAL_OK = "townstead_final_ok";

    /**
     * Decoding refuses an unknown path or a zero change, so required() is always at least 1. The
     * target defaults to the bound villager.
     */
    public static final Codec<TownsteadChangeObjective> CODEC = TownsteadObjectives.checked(
            RecordCodecBuilder.<TownsteadChangeObjective>mapCodec(i -> i.group(
                StrictCodecs.strictOptional(TownsteadTarget.CODEC, "target", TownsteadTarget.BOUND)
                        .forGetter(TownsteadChangeObjective::target),
                Codec.STRING.fieldOf("path").forGetter(TownsteadChangeObjective::path),
                Codec.INT.fieldOf("change").forGetter(TownsteadChangeObjective::change),
                StrictCodecs.strictOptional(Codec.DOUBLE, "minimum_final").forGetter(TownsteadChangeObjective::minimumFinal),
                StrictCodecs.strictOptional(Codec.DOUBLE, "maximum_final").forGetter(TownsteadChangeObjective::maximumFinal)
            ).apply(i, TownsteadChangeObjective::new)), o -> TownsteadObjectives.knownPath(o.path) && o.change != 0,
            "townstead_change needs a known 'path' and a nonzero 'change'");

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_CHANGE;
    }

    @Override
    public int required() {
        return Math.abs(change);
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        // The final flag reads false until a poll has stored it, so a freshly frozen baseline
        // never counts as done.
        return progress.count() >= required() && progress.extra().m_128471_(K_FINAL_OK);
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // Binding the villager comes first, so villager paths can resolve their subject and the
        // baseline records its UUID.
        TownsteadObjectives.PathObjective.super.freezeBaseline(player, active, progress, level);
        if (TownsteadBaseline.isFrozen(progress)) return;
        // Nothing is frozen from an unknown reading; the next poll tries again.
        String kind = needsVillage() ? "village" : "villager";
        reading(player, active, progress, level).ifPresent(
                v -> TownsteadBaseline.freeze(progress, kind, path, progress.targetUuid(), v, level.m_46467_()));
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        OptionalDouble base = TownsteadBaseline.number(progress);
        if (base.isEmpty()) {
            freezeBaseline(player, quest, progress, level);
            return false;
        }
        Optional<Double> value = reading(player, quest, progress, level);
        if (value.isEmpty()) return false;
        double v = value.get();
        // The difference is flipped for a fall, clamped to 0..required() and truncated. Example
        // with change -5 and base 40: a reading of 37 gives 3, 30 gives 5 (capped), and 42 gives
        // 0.
        int moved = (int) Math.max(0, Math.min(required(), Math.signum(change) * (v - base.getAsDouble())));
        // An absent bound counts as met.
        boolean finalOk = minimumFinal.map(m -> v >= m).orElse(true) && maximumFinal.map(m -> v <= m).orElse(true);
        // This is worked out before the writes below, so it compares against the previously stored
        // count and flag.
        boolean changed = moved != progress.count() || finalOk != progress.extra().m_128471_(K_FINAL_OK);
        progress.setCount(moved);
        progress.extra().m_128379_(K_FINAL_OK, finalOk);
        return changed;
    }

    @Override
    public Component describe() {
        // The direction picks the message, and the amount shown is its size without the sign.
        return Component.m_237110_(change > 0 ? "mcaquests.objective.townstead_change.rise"
                : "mcaquests.objective.townstead_change.fall", pathName(), required());
    }
}
