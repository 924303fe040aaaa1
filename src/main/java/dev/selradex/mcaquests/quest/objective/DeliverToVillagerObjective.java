/*
 * Defines a hand-over objective whose progress is settled at the recipient villager rather than
 * counted from events in play. Progress is read here, not stored. DeliveryLedger either marks the
 * objective as proof-only, in which case the progress count is used, or it reports the delivered
 * units. current caps that figure at itemCount, and isSatisfied is built on current, so the two
 * always agree. Guidance and the context-aware description both resolve the recipient, preferring
 * the villager already bound to this progress.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.delivery.DeliveryLedger;
import dev.selradex.mcaquests.quest.guidance.GuidanceKind;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.ItemTarget;
import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * Give {@code count} of an item or tag to the {@code recipient}; with {@code consume} false the
 * items are only shown to them. Progress is the delivery ledger's, or the count once shown.
 */
public record DeliverToVillagerObjective(VillagerSelector recipient, ItemTarget item, int itemCount, boolean consume)
        implements QuestObjective {

    /**
     * The data key is count even though the component is itemCount. Consume defaults to false when
     * absent, and the item target sits in the same map.
     */
    public static final Codec<DeliverToVillagerObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            VillagerSelector.CODEC.fieldOf("recipient").forGetter(DeliverToVillagerObjective::recipient),
            ItemTarget.MAP_CODEC.forGetter(DeliverToVillagerObjective::item),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(DeliverToVillagerObjective::itemCount),
            StrictCodecs.strictOptional(Codec.BOOL, "consume", false).forGetter(DeliverToVillagerObjective::consume))
            .apply(in, DeliverToVillagerObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.DELIVER_TO_VILLAGER;
    }

    @Override
    public int required() {
        return itemCount;
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        // The cap keeps extra deliveries from showing more than required: with itemCount 5 and 7
        // units in the ledger, current is 5. DeliveryLedger.isProofOnly chooses which figure is
        // read, not consume directly.
        return Math.min(itemCount, DeliveryLedger.isProofOnly(this) ? progress.count() : DeliveryLedger.units(this, progress));
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        // Because current is capped, this is true exactly when current equals itemCount.
        return current(player, progress) >= itemCount;
    }

    /** Deliveries are settled at the villager, never counted up by play. */
    @Override
    public boolean isEventDriven() {
        return false;
    }

    @Override
    public Optional<Component> unofferableTarget() {
        return item.unofferableReason();
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                 ServerLevel level) {
        return item.unavailableReason();
    }

    /** The recipient: the bound one when it is loaded, else the nearest that fits within 64 blocks. */
    @Override
    public Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                             ServerLevel level) {
        // With a bound target UUID, the locked villager is used even if another fitting one is
        // nearer. Without one, the search starts at the player's block position, is given the
        // quest's villager UUID and reaches 64 blocks. An empty result on either path means no
        // guidance.
        return (progress.targetUuid() != null ? ObjectiveSupport.lockedTarget(recipient, active, progress, level)
                : recipient.find(level, player.m_20183_(), active.villagerUuid(), 64.0D))
                .map(villager -> GuidanceTarget.ofEntity(villager, GuidanceKind.VILLAGER,
                        McaCompat.getVillagerDisplayName(villager)));
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.deliver_to_villager", itemCount, item.describe(),
                recipient.describe());
    }

    @Override
    public Component describe(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // Unlike the plain describe, this names the recipient through describeLocked, so a bound
        // villager can stand in for the selector's general wording.
        return Component.m_237110_("mcaquests.objective.deliver_to_villager", itemCount, item.describe(),
                ObjectiveSupport.describeLocked(recipient, player, active, progress, level));
    }
}
