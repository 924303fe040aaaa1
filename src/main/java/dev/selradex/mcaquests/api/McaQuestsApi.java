package dev.selradex.mcaquests.api;

import dev.selradex.mcaquests.state.CompletionReceiptDurability;
import dev.selradex.mcaquests.state.CompletionReceiptLedger;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server-side surface other mods use to follow quest completions: a consumer registers once,
 * then reads the player's saved completion receipts and acknowledges each one it handled.
 */
public final class McaQuestsApi {

    private McaQuestsApi() {
    }

    /** Completions from now on queue a receipt for {@code consumer}. */
    public static void registerCompletionConsumer(ResourceLocation consumer) {
        CompletionReceiptDurability.registerConsumer(consumer);
    }

    /** The consumer's saved, unacknowledged receipts, oldest first; {@code limit} is clamped to 1..64. */
    public static List<QuestCompletionReceipt> readCompletionReceipts(ServerPlayer player, ResourceLocation consumer,
                                                                      int limit) {
        return QuestCapabilities.get(player).map(data -> {
            CompletionReceiptLedger ledger = data.completionReceipts();
            return ledger.read(consumer, Math.max(1, Math.min(64, limit))).stream()
                    .map(receipt -> QuestCompletionReceipt.of(ledger.epoch(), receipt)).toList();
        }).orElse(List.of());
    }

    /** Drops a handled receipt; false when it is unknown or from an earlier store ({@code providerEpoch}). */
    public static boolean acknowledgeCompletionReceipt(ServerPlayer player, ResourceLocation consumer,
                                                       UUID providerEpoch, UUID receiptId) {
        return QuestCapabilities.get(player)
                .map(data -> data.completionReceipts().acknowledge(consumer, providerEpoch, receiptId))
                .orElse(false);
    }
}
