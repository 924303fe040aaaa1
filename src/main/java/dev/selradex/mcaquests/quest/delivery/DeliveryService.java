package dev.selradex.mcaquests.quest.delivery;

import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.external.ExternalContracts;
import dev.selradex.mcaquests.quest.objective.DeliverToVillagerObjective;
import dev.selradex.mcaquests.quest.objective.InventoryTransfer;
import dev.selradex.mcaquests.quest.objective.ItemDeliveryObjective;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.ObjectiveSupport;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Hands items in at a villager: item deliveries at the quest's turn-in villager, villager
 * deliveries at their recipient. Proof-only deliveries are shown and keep the items; the others
 * take what is still owed from the main inventory and record it in the {@link DeliveryLedger}.
 */
public final class DeliveryService {

    private DeliveryService() {
    }

    /** What one hand-in objective (at {@code index}) asks for. */
    public record Obligation(int index, QuestObjective objective, Predicate<ItemStack> item, int count,
                             boolean proofOnly) {

        public static Optional<Obligation> of(QuestObjective objective, int index) {
            if (objective instanceof ItemDeliveryObjective o) {
                return Optional.of(new Obligation(index, o, stack -> stack.m_150930_(o.item()), o.count(),
                        !o.consume() && !o.destination().isTransfer()));
            }
            if (objective instanceof DeliverToVillagerObjective o) {
                return Optional.of(new Obligation(index, o, o.item()::matches, o.itemCount(),
                        DeliveryLedger.isProofOnly(o)));
            }
            return Optional.empty();
        }

        /** Units still owed: the whole count for a proof, else what the ledger has not recorded. */
        public int owed(ObjectiveProgress progress) {
            return proofOnly ? count : Math.max(0, count - DeliveryLedger.units(objective, progress));
        }

        /** Matching units the player carries where this hand-in looks: anywhere for a proof, else the main inventory. */
        public int carried(ServerPlayer player) {
            Inventory inventory = player.m_150109_();
            return InventoryTransfer.countIn(inventory, proofOnly ? null : InventoryTransfer.defaultSourceSlots(inventory), item);
        }

        /**
         * Whether {@code villager} takes this hand-in: a villager delivery's recipient (a selector
         * of several binds to the first one handed to), an item delivery's turn-in villager.
         */
        public boolean takenBy(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                               LivingEntity villager, boolean turnInVillager) {
            return objective instanceof DeliverToVillagerObjective o
                    ? ObjectiveSupport.matchesLocked(o.recipient(), villager, player, active, progress, player.m_284548_())
                    : turnInVillager;
        }
    }

    /** The hand-in objectives of a definition. */
    public static List<Obligation> obligations(QuestDefinition definition) {
        List<Obligation> out = new ArrayList<>();
        for (int i = 0; i < definition.objectives().size(); i++) {
            Obligation.of(definition.objectives().get(i), i).ifPresent(out::add);
        }
        return out;
    }

    /**
     * Hands in at {@code villager} what the player carries for every obligation it takes
     * ({@code turnInVillager}: it is a villager the quest may be turned in at). Returns the
     * indexes whose progress changed.
     */
    public static List<Integer> handIn(ServerPlayer player, ActiveQuest active, QuestDefinition definition,
                                       LivingEntity villager, boolean turnInVillager) {
        List<Integer> changed = new ArrayList<>();
        for (Obligation obligation : obligations(definition)) {
            if (handIn(player, active, obligation, villager, turnInVillager)) {
                changed.add(obligation.index());
            }
        }
        return changed;
    }

    /** Hands in one obligation at {@code villager} when it takes it; true when progress changed. */
    public static boolean handIn(ServerPlayer player, ActiveQuest active, Obligation obligation,
                                 LivingEntity villager, boolean turnInVillager) {
        ObjectiveProgress progress = active.progress(obligation.index());
        int owed = obligation.owed(progress);
        if (owed <= 0 || obligation.objective().isSatisfied(player, progress)
                || !obligation.takenBy(player, active, progress, villager, turnInVillager)) {
            return false;
        }
        boolean toVillager = obligation.objective() instanceof DeliverToVillagerObjective;
        if (obligation.proofOnly()) {
            // Showing counts once, when all of it is carried; only a villager delivery remembers it.
            if (!toVillager || obligation.carried(player) < owed) {
                return false;
            }
            bind(progress, villager);
            progress.setCount(owed);
            return true;
        }
        // The fault stays set, pausing the quest, if the transfer breaks off between taking and recording.
        active.setTransactionFault("hand-in of objective " + obligation.index());
        Inventory inventory = player.m_150109_();
        int taken = InventoryTransfer.take(inventory, InventoryTransfer.defaultSourceSlots(inventory),
                obligation.item(), owed);
        if (taken > 0) {
            if (toVillager) {
                bind(progress, villager);
            }
            DeliveryLedger.pay(obligation.objective(), progress, taken);
            if (active.isExternal() && obligation.objective() instanceof ItemDeliveryObjective o) {
                ExternalContracts.delivered(player, active, obligation.index(), o.item(), taken);
            }
        }
        active.setTransactionFault(null);
        return taken > 0;
    }

    private static void bind(ObjectiveProgress progress, LivingEntity villager) {
        if (progress.targetUuid() == null) {
            progress.setTargetUuid(villager.m_20148_());
        }
    }
}
