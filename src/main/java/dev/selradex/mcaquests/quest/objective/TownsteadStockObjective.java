/*
 * Requires the accepted village to hold at least minimum_count of an item or item tag for
 * hold_ticks ticks, checked by polling. Decoding allows only the accepted_village scope and
 * exactly one of item or tag. On each poll the village's level is resolved and the ticks since the
 * last poll are measured. The stock count is then read through the Townstead bridge, and the last
 * count is stored in the extras. Elapsed ticks are credited while the stock meets the minimum, and
 * the hold may be reset on a shortfall. Progress is kept in ticks but shown in whole seconds.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.mca.McaHandles;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.TownsteadNames;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * Holds enough of an item or tag in the accepted village for {@code hold_ticks}. The count is
 * read on every poll; time is credited while the stock meets the minimum, and a shortfall seen
 * while the village is loaded resets the hold when {@code reset_on_false} is set.
 */
public record TownsteadStockObjective(
        String scope,
        Optional<ResourceLocation> item,
        Optional<ResourceLocation> tag,
        int minimumCount,
        int holdTicks,
        boolean resetOnFalse) implements PollingObjective, TownsteadObjective {

    /** The only accepted scope: the village the quest was accepted against. */
    public static final String SCOPE_ACCEPTED_VILLAGE = "accepted_village";
    /**
     * Used as the default hold_ticks (one second's worth) and as the divisor that turns ticks into
     * displayed seconds.
     */
    private static final int TICKS_PER_SECOND = 20;
    /** The stock observed on the last poll. */
    static final String K_LAST = "townstead_stock_last";

    /**
     * scope defaults to accepted_village, hold_ticks defaults to 20 and reset_on_false to true.
     * minimum_count has no default and must be given.
     */
    private static final MapCodec<TownsteadStockObjective> BASE = RecordCodecBuilder.mapCodec(i -> i.group(
            StrictCodecs.strictOptional(Codec.STRING, "scope", SCOPE_ACCEPTED_VILLAGE)
                    .forGetter(TownsteadStockObjective::scope),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "item")
                    .forGetter(TownsteadStockObjective::item),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "tag")
                    .forGetter(TownsteadStockObjective::tag),
            ExtraCodecs.f_144629_.fieldOf("minimum_count").forGetter(TownsteadStockObjective::minimumCount),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "hold_ticks", TICKS_PER_SECOND)
                    .forGetter(TownsteadStockObjective::holdTicks),
            StrictCodecs.strictOptional(Codec.BOOL, "reset_on_false", true)
                    .forGetter(TownsteadStockObjective::resetOnFalse))
            .apply(i, TownsteadStockObjective::new));

    public static final Codec<TownsteadStockObjective> CODEC =
            BASE.flatXmap(TownsteadStockObjective::validate, DataResult::success).codec();

    /**
     * Runs only on decode. Comparing the two isPresent results rejects both cases at once: both
     * fields given, or neither.
     */
    private static DataResult<TownsteadStockObjective> validate(TownsteadStockObjective o) {
        if (!SCOPE_ACCEPTED_VILLAGE.equals(o.scope)) {
            return DataResult.error(() ->
                    "townstead_stock 'scope' must be '" + SCOPE_ACCEPTED_VILLAGE + "'; '"
                    + o.scope + "' is not a scope Townstead can count");
        }
        if (o.item.isPresent() == o.tag.isPresent()) {
            return DataResult.error(() ->
                    "townstead_stock takes exactly one of 'item' or 'tag'");
        }
        return DataResult.success(o);
    }

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_STOCK;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_STOCK);
    }

    @Override
    public Set<String> requiredSystems() {
        return Set.of("work");
    }

    /**
     * Worked example: hold_ticks 50 gives 50/20 = 2, and hold_ticks 10 gives max(1, 0) = 1
     * displayed second.
     */
    @Override
    public int required() {
        return Math.max(1, holdTicks / TICKS_PER_SECOND);
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        // Whole seconds of credited hold, capped at required().
        return Math.min(required(), (int) (progress.elapsedTicks() / TICKS_PER_SECOND));
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        // Completion uses raw ticks, not the rounded seconds. With hold_ticks 50, completion needs
        // 50 ticks even though required() shows 2.
        return progress.elapsedTicks() >= holdTicks;
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active,
                                                 ObjectiveProgress progress, ServerLevel level) {
        Optional<Component> base =
                TownsteadObjective.super.unavailableReason(player, active, progress, level);
        if (base.isPresent()) return base;
        // Without an accepted village there is no "accepted_village" to count.
        return TownsteadVillageRef.accepted(active).isPresent()
                ? Optional.empty()
                : Optional.of(Component.m_237115_(
                        "mcaquests.objective.townstead.village_unknown"));
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        // Once the hold is complete, polling stops changing progress.
        if (isSatisfied(player, progress)) return false;
        Optional<TownsteadVillageRef> village = TownsteadVillageRef.accepted(quest);
        // level stays null when there is no accepted village, no server, or the village's
        // dimension is not loaded. In each of these cases the poll does nothing.
        ServerLevel level = village.map(v -> v.level(player.m_20194_())).orElse(null);
        if (level == null) return false;

        // The ticks since the previous poll are computed before the stock is read, from the level
        // and the configured poll interval.
        long elapsed = TownsteadObjectives.elapsedSincePoll(progress,
                level.m_46467_(), McaQuestsConfig.COMMON.townsteadPollIntervalTicks.get());

        // Validation guarantees exactly one of item or tag, so orElseGet picks whichever is
        // present. The boolean tells the bridge whether the id names a tag.
        OptionalInt count = TownsteadBridge.Holder.get().stockCount(
                level, village.get().villageId(), item.orElseGet(tag::orElseThrow), tag.isPresent());
        // An unreadable count credits nothing and resets nothing.
        if (count.isEmpty()) return false;
        // The last observed count is stored on every successful read, including reads below the
        // minimum.
        progress.extra().m_128405_(K_LAST, count.getAsInt());

        // Meeting the minimum credits all the ticks since the last poll, and the poll reports a
        // change.
        if (count.getAsInt() >= minimumCount) {
            // Credit the time elapsed since the last poll.
            progress.addElapsed(elapsed);
            return true;
        }
        // Reset only on a nonzero shortfall read while the village is loaded.
        if (count.getAsInt() > 0 && villageLoaded(level, village.get())
                && resetOnFalse && progress.elapsedTicks() > 0) {
            progress.resetElapsed();
            return true;
        }
        return false;
    }

    /** Whether the chunk at the village centre is loaded. */
    private static boolean villageLoaded(ServerLevel level, TownsteadVillageRef village) {
        // If the village handle or its centre is missing, the village counts as not loaded, so no
        // reset can happen.
        Object handle = McaHandles.village(level, village.villageId());
        BlockPos centre = handle == null ? null : McaHandles.villageCenter(handle);
        return centre != null && level.m_46805_(centre);
    }

    @Override
    public boolean isTriviallySatisfied(QuestContext context) {
        return false;   // Always has to be held for hold_ticks.
    }

    @Override
    public Component describe() {
        // Uses the same rounded seconds as required(), so the description matches the progress
        // display.
        Component what = item.<Component>map(TownsteadNames::item)
                .orElseGet(() -> TownsteadNames.itemTag(tag.orElseThrow()));
        return Component.m_237110_("mcaquests.objective.townstead_stock",
                minimumCount, what, Math.max(1, holdTicks / TICKS_PER_SECOND));
    }
}
