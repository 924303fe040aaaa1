/*
 * Counts tending hurt villagers. When the player uses a living creature, heal checks the health
 * ratio, whether this patient is accepted, and whether the remedy is in the inventory, then
 * restores full health and adds one. anyVillagerCounts widens matching for ANY and PROFESSION
 * selectors, and matchesLocked decides whether a given patient is accepted. Reasons the objective
 * cannot be offered or used come from the remedy item first, then from the villager checks in
 * VillagerObjective.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.ItemTarget;
import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Tend a hurt villager {@code count} times: using them while their health is below
 * {@code below_health_fraction} and carrying the remedy ({@code item} or {@code tag}) heals them
 * fully, taking one remedy with {@code consume}. With a profession or any-villager selector, any
 * villager that fits counts.
 */
public record HealEntityObjective(VillagerSelector villager, ItemTarget item, int count, double belowHealthFraction,
                                  boolean consume) implements VillagerObjective {

    /**
     * Count defaults to 1. below_health_fraction must lie between 0.01 and 1.0 and defaults to
     * 0.5. Consume defaults to true.
     */
    public static final Codec<HealEntityObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(VillagerSelector.CODEC, "villager", VillagerSelector.SELF)
                    .forGetter(HealEntityObjective::villager),
            ItemTarget.MAP_CODEC.forGetter(HealEntityObjective::item),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "count", 1).forGetter(HealEntityObjective::count),
            StrictCodecs.strictOptional(Codec.doubleRange(0.01D, 1.0D), "below_health_fraction", 0.5D)
                    .forGetter(HealEntityObjective::belowHealthFraction),
            StrictCodecs.strictOptional(Codec.BOOL, "consume", true).forGetter(HealEntityObjective::consume))
            .apply(in, HealEntityObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.HEAL_ENTITY;
    }

    @Override
    public VillagerSelector targetSelector() {
        return villager;
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public boolean anyVillagerCounts() {
        // The other selector modes are outside this test and yield false here.
        return villager.mode() == VillagerSelector.Mode.ANY || villager.mode() == VillagerSelector.Mode.PROFESSION;
    }

    /** Called by the progress engine when the player uses (right-clicks) a living creature. True when counted. */
    public boolean heal(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level,
                        LivingEntity patient) {
        // A zero or negative max health is refused before dividing. The ratio must be strictly
        // below the fraction: with max 20 and fraction 0.5, health 9.5 passes but 10 does not.
        // Selector matching runs last.
        if (isSatisfied(player, progress) || patient.m_21233_() <= 0.0F
                || patient.m_21223_() / patient.m_21233_() >= belowHealthFraction
                || !ObjectiveSupport.matchesLocked(villager, patient, player, active, progress, level)) {
            return false;
        }
        Inventory inventory = player.m_150109_();
        // Slots are scanned in index order and only the first matching stack is used. If none
        // matches, the method returns false and the patient and progress are left as they were.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (item.matches(stack)) {
                if (consume) {
                    // One item is taken from that stack, whatever its size.
                    stack.shrink(1);
                }
                // Health is set to the maximum, not raised by an amount tied to the remedy.
                patient.setHealth(patient.m_21233_());
                progress.add(1);
                return true;
            }
        }
        return false;
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return item.unofferableReason();
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                 ServerLevel level) {
        // The remedy's reason wins. The villager reason is computed only when the item has none.
        return item.unavailableReason()
                .or(() -> VillagerObjective.super.unavailableReason(player, active, progress, level));
    }

    @Override
    public Component describe(Component who) {
        // The villager comes first, then the remedy, then the count, as arguments to the
        // heal_entity translation key.
        return Component.m_237110_("mcaquests.objective.heal_entity", who, item.describe(), count);
    }
}
