package dev.selradex.mcaquests.state;

import dev.selradex.mcaquests.api.event.QuestCompletionReceiptReadyEvent;
import dev.selradex.mcaquests.mixin.PlayerListAccessor;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

/**
 * Receipts (quest completions, external contract deliveries) are handed out only once they were
 * saved with the player, so a crash cannot take back what a consumer already read. Queuing one
 * asks for the player to be saved now; whatever a save of the player's data wrote becomes durable.
 */
public final class CompletionReceiptDurability {

    /** The consumers every completion is told to; the Townstead chronicle is always one. */
    private static final Set<ResourceLocation> CONSUMERS =
            new CopyOnWriteArraySet<>(Set.of(new ResourceLocation("mcaquests", "townstead_chronicles")));

    private CompletionReceiptDurability() {
    }

    /** Adds a consumer; completions from now on queue a receipt for it. */
    public static void registerConsumer(ResourceLocation consumer) {
        CONSUMERS.add(consumer);
    }

    /**
     * Queues a receipt of the completed copy for every consumer, saves the player and, once the
     * receipts are durable, posts {@link QuestCompletionReceiptReadyEvent}.
     */
    public static void recordCompletion(ServerPlayer player, PlayerQuestData data, ActiveQuest active, long gameTime) {
        for (ResourceLocation consumer : CONSUMERS) {
            data.completionReceipts().append(consumer, active.questId(), active.instance(), active.villagerUuid(),
                    active.dimension(), gameTime);
        }
        save(player);
        if (data.completionReceipts().pendingDurability().isEmpty()) {
            MinecraftForge.EVENT_BUS.post(new QuestCompletionReceiptReadyEvent(player));
        }
    }

    /** Saves the player when external deliveries still wait to become durable. */
    public static void flushExternalDeliveries(ServerPlayer player, PlayerQuestData data) {
        if (!data.externalContracts().pendingDurability().isEmpty()) {
            save(player);
        }
    }

    /** Called when the player's data was written for saving: every receipt in it is durable. */
    static void written(PlayerQuestData data) {
        data.completionReceipts().pendingDurability().forEach(r -> data.completionReceipts().markDurable(r.receiptId()));
        data.externalContracts().pendingDurability().forEach(d -> data.externalContracts().markDurable(d.receiptId()));
    }

    /**
     * Writes the one player to disk through the PlayerList invoker. Without the mixin applied the
     * receipts wait for the server's next save of the player.
     */
    private static void save(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server != null && server.m_6846_() instanceof PlayerListAccessor accessor) {
            accessor.mcaquests$savePlayer(player);
        }
    }
}
