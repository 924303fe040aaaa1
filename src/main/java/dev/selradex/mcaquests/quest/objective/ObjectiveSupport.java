package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.quest.target.ItemTarget;
import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.KnownPlaces;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Checks the objectives share: which villager counts once one is bound, what the player carries,
 * who is hostile, how far apart two creatures are, and whether a journey has begun.
 *
 * <p>"Locked" means the objective's bound villager wins over its selector: once
 * {@link ObjectiveProgress#targetUuid()} is set, only that villager counts. A giver selector is
 * bound to the giver from the start.
 */
public final class ObjectiveSupport {

    /** Extra-data flag: set while the journey of an objective has not started yet. */
    public static final String K_JOURNEY_PENDING = "journey_pending";

    private ObjectiveSupport() {
    }

    /** The villager the objective is bound to: its progress target, or the giver for a self selector. */
    @Nullable
    private static UUID lockedUuid(VillagerSelector selector, ActiveQuest active, ObjectiveProgress progress) {
        if (progress.targetUuid() != null) {
            return progress.targetUuid();
        }
        return selector.mode() == VillagerSelector.Mode.SELF ? active.villagerUuid() : null;
    }

    /** Whether {@code entity} is the villager this objective counts. */
    public static boolean matchesLocked(VillagerSelector selector, LivingEntity entity, ServerPlayer player,
                                        ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        UUID locked = lockedUuid(selector, active, progress);
        return locked != null ? locked.equals(entity.m_20148_()) : selector.matches(entity, active.villagerUuid());
    }

    /** The bound villager when it is loaded and alive in {@code level}. */
    public static Optional<LivingEntity> lockedTarget(VillagerSelector selector, ActiveQuest active,
                                                      ObjectiveProgress progress, ServerLevel level) {
        UUID locked = lockedUuid(selector, active, progress);
        if (locked == null) {
            return Optional.empty();
        }
        Entity found = level.m_8791_(locked);
        return found instanceof LivingEntity living && living.m_6084_() ? Optional.of(living) : Optional.empty();
    }

    /**
     * The counted villager by name: the bound one as it is seen now or was last seen, the giver by
     * the name it had when the quest was given, anyone else as the selector describes them.
     */
    public static Component describeLocked(VillagerSelector selector, ServerPlayer player, ActiveQuest active,
                                           ObjectiveProgress progress, ServerLevel level) {
        UUID locked = lockedUuid(selector, active, progress);
        if (locked == null) {
            return selector.describe();
        }
        Entity found = level.m_8791_(locked);
        if (found instanceof LivingEntity living) {
            return McaCompat.getVillagerDisplayName(living);
        }
        if (locked.equals(active.villagerUuid())) {
            return active.villagerName();
        }
        Optional<KnownPlaces.Person> seen = QuestCapabilities.get(player).flatMap(data -> data.knownPlaces().person(locked));
        return seen.<Component>map(person -> Component.m_237113_(person.name())).orElseGet(selector::describe);
    }

    /**
     * The bound villager's id when it is bound but no longer found alive in {@code level}; empty
     * while nobody is bound or the villager is there.
     */
    public static Optional<UUID> boundTargetLost(VillagerSelector selector, ActiveQuest active,
                                                 ObjectiveProgress progress, ServerLevel level) {
        UUID locked = lockedUuid(selector, active, progress);
        if (locked == null) {
            return Optional.empty();
        }
        Entity found = level.m_8791_(locked);
        return found != null && found.m_6084_() ? Optional.empty() : Optional.of(locked);
    }

    /** How many of the target's items the player carries, anywhere in the inventory. */
    public static int countMatching(ServerPlayer player, ItemTarget target) {
        Inventory inventory = player.m_150109_();
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (target.matches(stack)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /** Whether the creature is a monster or raider, i.e. one a defence may count. */
    public static boolean isHostile(LivingEntity entity) {
        return entity instanceof Enemy;
    }

    /** Whether two entities are in the same level and no more than {@code radius} blocks apart. */
    public static boolean withinRadius(Entity a, Entity b, double radius) {
        return a.m_9236_() == b.m_9236_() && a.m_20280_(b) <= radius * radius;
    }

    /** Whether the objective is still waiting for its journey to begin. */
    public static boolean journeyPending(ObjectiveProgress progress) {
        return progress.extra().m_128471_(K_JOURNEY_PENDING);
    }

    /** Marks the journey as not yet begun, or as begun. */
    public static void setJourneyPending(ObjectiveProgress progress, boolean pending) {
        if (pending) {
            progress.extra().m_128379_(K_JOURNEY_PENDING, true);
        } else {
            progress.extra().remove(K_JOURNEY_PENDING);
        }
    }
}
