package dev.selradex.mcaquests.project.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.mca.McaHandles;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.project.ProjectDefinition;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.project.state.SharedObjectiveProgress;
import dev.selradex.mcaquests.quest.TownsteadNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ExtraCodecs;

/**
 * Hold an item (or item tag) count in the anchored Townstead stockpile at or
 * above a minimum for a span of time.
 *
 * <p>Progress counts whole seconds held. Elapsed time between polls is
 * measured from a recorded absolute game time, capped per poll. A reading
 * below the minimum (but above zero) resets the span when {@code resetOnFalse}
 * is set and the village centre is loaded.
 */
public record TownsteadStockProjectObjective(
        Optional<ResourceLocation> item,
        Optional<ResourceLocation> tag,
        int minimumCount,
        int holdTicks,
        boolean resetOnFalse) implements TownsteadProjectObjective {

    private static final int TICKS_PER_SECOND = 20;

    /** Extras: game time of the last poll (drives elapsed span). */
    static final String K_LAST_AT = "townstead_stock_at";
    /** Extras: last observed total, for the overlay sentence. */
    static final String K_LAST = "townstead_stock_last";

    private static final MapCodec<TownsteadStockProjectObjective> BASE = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "item")
                            .forGetter(TownsteadStockProjectObjective::item),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "tag")
                            .forGetter(TownsteadStockProjectObjective::tag),
                    ExtraCodecs.f_144629_.fieldOf("minimum_count")
                            .forGetter(TownsteadStockProjectObjective::minimumCount),
                    StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "hold_ticks", 20)
                            .forGetter(TownsteadStockProjectObjective::holdTicks),
                    StrictCodecs.strictOptional(Codec.BOOL, "reset_on_false", true)
                            .forGetter(TownsteadStockProjectObjective::resetOnFalse))
                    .apply(instance, TownsteadStockProjectObjective::new));

    /**
     * Decoding rejects both or neither of item and tag, and encoding passes unchanged. Later code
     * relies on exactly one being set and calls tag.orElseThrow when item is empty.
     */
    public static final Codec<TownsteadStockProjectObjective> CODEC = BASE.flatXmap(o ->
            o.item().isPresent() == o.tag().isPresent()
                    ? DataResult.error(() -> "townstead_stock_project takes exactly one of 'item' or 'tag'")
                    : DataResult.success(o), DataResult::success).codec();

    @Override
    public ProjectObjectiveType<?> type() {
        return ProjectObjectiveTypes.TOWNSTEAD_STOCK;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_STOCK);
    }

    @Override
    public Set<String> requiredSystems() {
        return Set.of("work");
    }

    /** The span is expressed in whole seconds. */
    @Override
    public int required() {
        // Whole seconds, at least one: hold_ticks 20 gives 1, 90 gives 4 (truncated), and 10 gives
        // 1.
        return Math.max(1, holdTicks / TICKS_PER_SECOND);
    }

    @Override
    public boolean poll(MinecraftServer server, ServerLevel level, ProjectDefinition def, ProjectState state,
            SharedObjectiveProgress progress) {
        // Once satisfied, polling stops touching extras, so K_LAST_AT and K_LAST keep their last
        // values.
        if (isSatisfied(progress)) {
            return false;
        }
        // Only the anchor dimension is polled. Other levels leave the stored time untouched.
        if (state.villageId().isEmpty()
                || !level.m_46472_().m_135782_().equals(state.anchorDimension())) {
            return false;
        }
        long now = level.m_46467_();
        // On the first poll there is no stored time, so at equals now and nothing is credited. The
        // time is refreshed before the stock read, so a poll with no reading still consumes its
        // elapsed span.
        long at = progress.extra().m_128441_(K_LAST_AT) ? progress.extra().m_128454_(K_LAST_AT) : now;
        progress.extra().m_128356_(K_LAST_AT, now);
        // A long unload gap never credits or reverses real time; one poll's
        // credit is capped so the measurement is bounded.
        long elapsedTicks = Math.max(0L, Math.min(now - at, 1200L));

        // With item present, this passes the item id and false. Otherwise it passes the tag id and
        // true.
        OptionalInt total = TownsteadBridge.Holder.get()
                .stockCount(level, state.villageId().getAsInt(), item.orElseGet(() -> tag.orElseThrow()), tag.isPresent());
        if (total.isEmpty()) {
            return false; // no reading available this poll
        }
        progress.extra().m_128405_(K_LAST, total.getAsInt());

        int seconds = progress.count();
        if (total.getAsInt() >= minimumCount) {
            // Ticks are truncated to seconds on each poll, and the remainder is lost because
            // K_LAST_AT has already moved: polls 30 ticks apart credit 1 second each, not 1.5. The
            // 1200-tick cap allows at most 60 seconds per poll, and the count never exceeds
            // required().
            int next = Math.min(required(), seconds + (int) (elapsedTicks / TICKS_PER_SECOND));
            // Unchanged when under a second has elapsed or the count already equals required().
            if (next == seconds) {
                return false;
            }
            progress.setCount(next);
            return true;
        }
        // Below the minimum, nothing happens when resetOnFalse is off, the count is already zero,
        // or the reading is exactly zero.
        if (total.getAsInt() > 0 && resetOnFalse && seconds > 0) {
            // A low reading only resets the span when this poll can read the
            // village centre; otherwise the streak is held. A zero count never
            // resets.
            if (!centreLoaded(level, state.villageId().getAsInt())) {
                return false;
            }
            progress.setCount(0);
            return true;
        }
        return false;
    }

    /** Whether the village centre is loaded in this level. */
    private static boolean centreLoaded(ServerLevel level, int villageId) {
        Object village = McaHandles.village(level, villageId);
        BlockPos centre = village == null ? null : McaHandles.villageCenter(village);
        // False when the village or its centre cannot be found, so an unresolvable village never
        // resets the streak.
        return centre != null && level.m_46805_(centre);
    }

    @Override
    public Component describe() {
        Component what = item.map(TownsteadNames::item).orElseGet(() -> TownsteadNames.itemTag(tag.orElseThrow()));
        // Uses the same seconds figure as required().
        return Component.m_237110_("mcaquests.project.objective.townstead_stock",
                minimumCount, what, Math.max(1, holdTicks / TICKS_PER_SECOND));
    }

    @Override
    public List<Component> explain(ProjectObjectiveContext context) {
        List<Component> lines = new ArrayList<>(blockerLines());
        lines.add(Component.m_237115_("mcaquests.project.help.stock.rule"));
        // The last total is shown only after some poll has stored a reading.
        if (context.progress().extra().m_128441_(K_LAST)) {
            lines.add(Component.m_237110_("mcaquests.project.help.stock.last",
                    context.progress().extra().m_128451_(K_LAST)));
        }
        // Name the village when it can be resolved.
        if (context.state() != null && context.level() != null
                && context.state().villageId().isPresent()) {
            // A name that cannot be found simply omits this line. There is no generic fallback
            // here, unlike the work objective.
            McaCompat.villageName(context.level(), context.state().villageId().getAsInt())
                    .ifPresent(name -> lines.add(Component.m_237110_(
                            "mcaquests.project.help.stock.where", name)));
        }
        return lines;
    }

}
