/*
 * Completes once any worksite of the quest's accepted village carries a work order that passes the
 * optional item, mode, minimum-target, pause and profession filters. Every fact comes from
 * TownsteadBridge reads. poll scans the village's worksites and their orders, stores the first
 * matching worksite id in the progress extra data and sets the count to 1. At offer time,
 * isTriviallySatisfied runs the same scan against the offering villager's home village.
 * unofferableReason reports villages that have no worksite at all.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadOrderView;
import dev.selradex.mcaquests.compat.TownsteadWorksiteView;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.TownsteadCareers;
import dev.selradex.mcaquests.quest.TownsteadNames;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * "Configure a work order" condition — polling. Every fact is a library call: {@link TownsteadWorksiteView} /
 * {@link TownsteadOrderView} readbacks. MCA Quests writes nothing.
 */
public record TownsteadOrderConfiguredObjective(
        Optional<ResourceLocation> item,
        Optional<String> mode,
        int minimumTarget,
        boolean requireUnpaused,
        Optional<String> profession
) implements PollingObjective, TownsteadObjective {

    /**
     * This key in progress.extra() holds the id of the matched worksite.
     */
    static final String K_WORKSITE = "townstead_order_worksite";

    /**
     * A missing item, mode or profession disables that filter. minimum_target defaults to 0, and
     * require_unpaused defaults to true.
     */
    public static final Codec<TownsteadOrderConfiguredObjective> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "item").forGetter(TownsteadOrderConfiguredObjective::item),
            StrictCodecs.strictOptional(Codec.STRING, "mode").forGetter(TownsteadOrderConfiguredObjective::mode),
            StrictCodecs.strictOptional(ExtraCodecs.f_144628_, "minimum_target", 0).forGetter(TownsteadOrderConfiguredObjective::minimumTarget),
            StrictCodecs.strictOptional(Codec.BOOL, "require_unpaused", true).forGetter(TownsteadOrderConfiguredObjective::requireUnpaused),
            StrictCodecs.strictOptional(Codec.STRING, "profession").forGetter(TownsteadOrderConfiguredObjective::profession)
    ).apply(instance, TownsteadOrderConfiguredObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_ORDER_CONFIGURED;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_WORK);
    }

    @Override
    public Set<String> requiredSystems() {
        return Set.of("work");
    }

    @Override
    public int required() {
        // This is a one-shot objective, so the count only ever moves from 0 to 1.
        return 1;
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        return Math.min(1, progress.count());
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        return progress.count() >= 1;
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // Base reasons take precedence over the missing-village reason.
        Optional<Component> base = TownsteadObjective.super.unavailableReason(player, active, progress, level);
        if (base.isPresent()) {
            return base;
        }
        // The accepted village is the scope; without it there is no worksite to
        // read.
        return TownsteadVillageRef.accepted(active).isPresent()
                ? Optional.empty()
                : Optional.of(Component.m_237115_("mcaquests.objective.townstead.village_unknown"));
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        // After a match, the worksites are no longer scanned.
        if (isSatisfied(player, progress)) {
            return false;
        }
        Optional<TownsteadVillageRef> village = TownsteadVillageRef.accepted(quest);
        if (village.isEmpty()) {
            return false;
        }
        OptionalInt matched = matchingWorksite(player.m_20194_(), village.get());
        if (matched.isEmpty()) {
            return false;
        }
        // The worksite id is written together with the count, so progress records which site
        // satisfied the objective.
        progress.extra().m_128356_(K_WORKSITE, matched.getAsInt());
        progress.setCount(1);
        return true;
    }

    /** Id of the first worksite of the village that carries a matching order, if any. */
    OptionalInt matchingWorksite(MinecraftServer server, TownsteadVillageRef village) {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        // The bridge is asked for this village's worksites, yet each site is still checked with
        // belongsTo, and sites that fail are skipped.
        for (TownsteadWorksiteView site : bridge.worksites(server, village.dimension(), village.villageId())) {
            if (!site.belongsTo(village.dimension(), village.villageId())) {
                continue;
            }
            // The first matching order ends both loops, so the order in which the bridge lists
            // sites decides which id is stored.
            for (TownsteadOrderView order : bridge.orders(server, site.id())) {
                if (matches(order)) {
                    // Narrowing cast, made explicit: the long worksite id is
                    // clamped into an int.
                    return OptionalInt.of((int) Math.min(Integer.MAX_VALUE, site.id()));
                }
            }
        }
        return OptionalInt.empty();
    }

    /** Does this order satisfy the objective's configuration? Pure. */
    boolean matches(TownsteadOrderView order) {
        // Filters are applied in a fixed order, and the first one that fails rejects the order.
        if (item.isPresent() && !order.makes(item.get())) {
            return false;
        }
        if (requireUnpaused && order.paused()) {
            return false;
        }
        // Only the authored mode is lower-cased; the order's mode is compared exactly as the view
        // returns it.
        if (mode.isPresent() && !mode.get().toLowerCase(Locale.ROOT).equals(order.mode())) {
            return false;
        }
        // With the default minimum of 0, this rejects only an order whose target is below zero.
        if (order.target() < minimumTarget) {
            return false;
        }
        // An order that reports no profession passes this filter, and otherwise
        // TownsteadCareers.same decides.
        return profession.isEmpty() || order.profession()
                .map(p -> TownsteadCareers.same(profession.get(), p)).orElse(true);
    }

    @Override
    public boolean isTriviallySatisfied(QuestContext context) {
        // An order already configured before the offer counts as satisfied.
        OptionalInt home = McaCompat.getHomeVillageId(context.villager());
        // Without a home village or the READ_WORK capability, the offer is never counted as
        // already done. Otherwise the scan uses the villager's own dimension and home village id.
        if (home.isEmpty() || !TownsteadBridge.Holder.get().has(TownsteadCapability.READ_WORK)) {
            return false;
        }
        return matchingWorksite(context.player().m_20194_(),
                new TownsteadVillageRef(context.villager().m_9236_().m_46472_().m_135782_(), home.getAsInt()))
                .isPresent();
    }

    @Override
    public Optional<Component> unofferableReason(QuestContext context) {
        // A village without any worksite cannot offer this quest.
        OptionalInt home = McaCompat.getHomeVillageId(context.villager());
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        // In these cases this method gives no reason, whatever other checks decide.
        if (home.isEmpty() || !bridge.has(TownsteadCapability.READ_WORK)) {
            // No village or no read present: nothing to explain.
            return Optional.empty();
        }
        // Unlike matchingWorksite, the sites are not filtered with belongsTo here; any listed site
        // counts.
        boolean anyWorksite = !bridge.worksites(context.player().m_20194_(),
                context.villager().m_9236_().m_46472_().m_135782_(), home.getAsInt()).isEmpty();
        return anyWorksite
                ? Optional.empty()
                : Optional.of(Component.m_237115_("mcaquests.objective.townstead.no_worksite"));
    }

    @Override
    public Component describe() {
        // Without an item filter, a generic "anything" text stands in for the item name.
        Component what = item
                .map(TownsteadNames::item)
                .orElseGet(() -> Component.m_237115_("mcaquests.objective.townstead_order_configured.anything"));
        // The target wording is used only when a minimum above zero was authored.
        return minimumTarget > 0
                ? Component.m_237110_("mcaquests.objective.townstead_order_configured.target", what, minimumTarget)
                : Component.m_237110_("mcaquests.objective.townstead_order_configured", what);
    }
}
