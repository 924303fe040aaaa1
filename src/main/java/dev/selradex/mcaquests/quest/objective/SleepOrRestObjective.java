package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;

import dev.selradex.mcaquests.data.StrictCodecs;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Rest in a bed; with {@code require_morning}, sleep through until morning. */
public record SleepOrRestObjective(boolean requireMorning) implements QuestObjective {

    /** Waking before this time of day (ticks after sunrise) counts as waking in the morning. */
    static final long MORNING_TICKS = 1000L;

    public static final Codec<SleepOrRestObjective> CODEC = StrictCodecs.strictOptional(Codec.BOOL, "require_morning", false)
            .xmap(SleepOrRestObjective::new, SleepOrRestObjective::requireMorning).codec();

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.SLEEP_OR_REST;
    }

    @Override
    public int required() {
        return 1;
    }

    /** Called by the progress engine when the player gets out of a bed. True when counted. */
    public boolean wake(ServerPlayer player, ObjectiveProgress progress) {
        if (isSatisfied(player, progress)
                || requireMorning && player.m_9236_().m_46468_() % 24000L >= MORNING_TICKS) {
            return false;
        }
        progress.setCount(1);
        return true;
    }

    @Override
    public Component describe() {
        return Component.m_237115_(requireMorning ? "mcaquests.objective.sleep_or_rest.morning"
                : "mcaquests.objective.sleep_or_rest");
    }
}
