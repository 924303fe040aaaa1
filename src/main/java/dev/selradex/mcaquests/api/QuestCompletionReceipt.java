package dev.selradex.mcaquests.api;

import dev.selradex.mcaquests.state.CompletionReceiptLedger;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * One completed quest, as told to one consumer. A consumer acknowledges it with
 * {@code providerEpoch} and {@code receiptId}; a receipt of an earlier epoch is from a store that
 * started over.
 *
 * @param giverId           the villager who gave the quest
 * @param acceptedDimension where the quest was accepted, when known
 */
public record QuestCompletionReceipt(UUID providerEpoch, UUID receiptId, ResourceLocation consumer,
                                     ResourceLocation questId, UUID instance, UUID giverId,
                                     @Nullable ResourceLocation acceptedDimension, long gameTime) {

    public static QuestCompletionReceipt of(UUID epoch, CompletionReceiptLedger.Receipt receipt) {
        return new QuestCompletionReceipt(epoch, receipt.receiptId(), receipt.consumer(), receipt.questId(),
                receipt.instance(), receipt.giverId(), receipt.acceptedDimension(), receipt.gameTime());
    }
}
