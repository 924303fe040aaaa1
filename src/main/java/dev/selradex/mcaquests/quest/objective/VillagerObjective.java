package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.guidance.GuidanceKind;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.Comparator;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * An objective about one villager: binds them when the quest starts (a relative as a villager of
 * the giver's home village other than the giver), is lost when they die, and points at them.
 */
public interface VillagerObjective extends QuestObjective, VillagerTargeted {

    /** Extra-data flag: the bound villager died. */
    String K_TARGET_DIED = "target_died";
    /** How far around the giver, beyond {@link #bindDistance()}, a villager is looked for. */
    int SEARCH_RADIUS = 64;

    /** The objective's line, naming the villager as {@code who}. */
    Component describe(Component who);

    /** Whether any villager that fits counts, so none is bound or lost. */
    default boolean anyVillagerCounts() {
        return false;
    }

    /** How far from the giver a villager must be to be bound. */
    default double bindDistance() {
        return 0;
    }

    @Override
    default Component describe() {
        return describe(targetSelector().describe());
    }

    @Override
    default Component describe(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        return describe(ObjectiveSupport.describeLocked(targetSelector(), player, active, progress, level));
    }

    /** Binds the nearest loaded villager that fits, seen from the giver (or the player). */
    @Override
    default void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        VillagerSelector selector = targetSelector();
        if (anyVillagerCounts() || progress.targetUuid() != null || selector.mode() == VillagerSelector.Mode.SELF) {
            return;
        }
        UUID giverId = active.villagerUuid();
        Entity giver = level.m_8791_(giverId);
        BlockPos near = giver != null ? giver.m_20183_() : player.m_20183_();
        OptionalInt home = giver != null ? McaCompat.getHomeVillageId(giver) : active.villageId();
        double min = bindDistance() * bindDistance();
        level.m_6443_(LivingEntity.class, new AABB(near).m_82400_(SEARCH_RADIUS + bindDistance()),
                        found -> found.m_6084_() && !found.m_20148_().equals(giverId)
                                && found.m_20183_().m_123331_(near) >= min
                                && (selector.mode() == VillagerSelector.Mode.RELATIVE
                                    ? McaCompat.isMcaVillager(found) && home.isPresent()
                                        && home.equals(McaCompat.getHomeVillageId(found))
                                    : selector.matches(found, giverId)))
                .stream()
                .min(Comparator.comparingDouble(found -> found.m_20183_().m_123331_(near)))
                .ifPresent(found -> progress.setTargetUuid(found.m_20148_()));
    }

    /** The villager died, none could be bound, or the player is away from the quest's dimension. */
    @Override
    default Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                  ServerLevel level) {
        VillagerSelector selector = targetSelector();
        if (anyVillagerCounts()) {
            return Optional.empty();
        }
        if (targetDied(progress)) {
            return Optional.of(Component.m_237110_("mcaquests.objective.unavailable.target_died",
                    ObjectiveSupport.describeLocked(selector, player, active, progress, level)));
        }
        if (boundUuid(selector, active, progress) == null) {
            return Optional.of(Component.m_237110_("mcaquests.objective.unavailable.unbound", selector.describe()));
        }
        if (ObjectiveSupport.lockedTarget(selector, active, progress, level).isEmpty()
                && !ObjectivePlaces.dimensionOf(player).equals(active.dimension())) {
            return Optional.of(Component.m_237110_("mcaquests.objective.unavailable.dimension",
                    DisplayNames.name(active.dimension())));
        }
        return Optional.empty();
    }

    /** The villager when loaded here, else where the player last saw them. */
    @Override
    default Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                              ServerLevel level) {
        Optional<LivingEntity> live = highlightTarget(player, active, progress, level);
        if (live.isPresent()) {
            return Optional.of(GuidanceTarget.ofEntity(live.get(), GuidanceKind.VILLAGER,
                    McaCompat.getVillagerDisplayName(live.get())));
        }
        UUID bound = boundUuid(targetSelector(), active, progress);
        return bound == null ? Optional.empty() : QuestCapabilities.get(player)
                .flatMap(data -> data.knownPlaces().person(bound))
                .map(seen -> GuidanceTarget.ofPos(seen.pos(), ObjectivePlaces.levelKey(seen.dimension()),
                        GuidanceKind.VILLAGER, Component.m_237113_(seen.name()), 4, false).asLastKnown());
    }

    /** Called by the progress engine when a villager dies: remembers it if it was this one. True when new. */
    static boolean recordDeath(VillagerObjective objective, ActiveQuest active, ObjectiveProgress progress,
                               LivingEntity dead) {
        UUID bound = boundUuid(objective.targetSelector(), active, progress);
        if (bound == null || !bound.equals(dead.m_20148_()) || targetDied(progress)) {
            return false;
        }
        progress.extra().m_128379_(K_TARGET_DIED, true);
        return true;
    }

    static boolean targetDied(ObjectiveProgress progress) {
        return progress.extra().m_128471_(K_TARGET_DIED);
    }

    /** The bound villager, or the giver for a self selector; null while nobody is bound. */
    @Nullable
    private static UUID boundUuid(VillagerSelector selector, ActiveQuest active, ObjectiveProgress progress) {
        if (progress.targetUuid() != null) {
            return progress.targetUuid();
        }
        return selector.mode() == VillagerSelector.Mode.SELF ? active.villagerUuid() : null;
    }
}
