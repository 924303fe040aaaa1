package dev.selradex.mcaquests.api;

import dev.selradex.mcaquests.quest.external.ExternalContracts;
import dev.selradex.mcaquests.state.ExternalContractLedger;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stable external-consumer surface for contracts. Every write goes through
 * ExternalContracts; refusals and failures are reported as status results
 * rather than thrown.
 */
public final class ExternalContractApi {
    /** Contract API version. */
    public static final int CONTRACT_VERSION = 1;

    private ExternalContractApi() {
    }

    public static int contractVersion() {
        return CONTRACT_VERSION;
    }

    /**
     * status is the outcome's enum name, or "REFUSED" / "ERROR" when the refusal happens in this
     * class; instance is empty in those cases.
     */
    public record Result(String status, Optional<UUID> instance, String detail) {
    }

    public record DeliveryReceipt(UUID receiptId, String binding, UUID instance, int objective, ResourceLocation item,
                                  int count, long gameTime) {
    }

    /**
     * Exposes the status as its enum name, so consumers compare plain strings instead of linking
     * against ExternalContracts.Outcome.
     */
    static Result result(ExternalContracts.Outcome outcome) {
        return new Result(outcome.status().name(), outcome.instance(), outcome.detail());
    }

    /**
     * Starts a contract. Deliveries are {@code {item, count}} maps and rewards are
     * {@code {label, amount, unit}} maps; amount defaults to 0 and unit to an empty string.
     */
    public static Result start(ServerPlayer player, String consumer, String binding, UUID giver, String titleJson,
                               List<?> deliveries, List<?> rewards) {
        // Any RuntimeException from parsing or from ExternalContracts.start becomes an ERROR
        // result, so callers never see it thrown.
        try {
            List<ExternalContracts.Delivery> items = new ArrayList<>();
            for (Object raw : deliveries) {
                // Every row is validated before start is called, so one bad row refuses the whole
                // request and no contract is started.
                if (!(raw instanceof Map<?, ?> row)) {
                    return new Result("REFUSED", Optional.empty(), "delivery must be a map");
                }
                // A delivery needs an item string that parses and a Number count. Counts are not
                // range-checked here, and intValue truncates: a count of 2.7 becomes 2.
                if (ResourceLocation.m_135820_(String.valueOf(row.get("item"))) == null
                        || !(row.get("count") instanceof Number count)) {
                    return new Result("REFUSED", Optional.empty(), "invalid delivery");
                }
                items.add(new ExternalContracts.Delivery(
                        ResourceLocation.m_135820_(String.valueOf(row.get("item"))), count.intValue()));
            }
            List<ExternalContracts.RewardLine> lines = new ArrayList<>();
            for (Object raw : rewards) {
                // A reward row needs a String label; a non-Number amount falls back to 0 and a
                // non-String unit to "".
                if (!(raw instanceof Map<?, ?> row) || !(row.get("label") instanceof String label)) {
                    return new Result("REFUSED", Optional.empty(), "invalid reward line");
                }
                // longValue truncates, so {label: "Gold", amount: 2.9} records an amount of 2.
                long amount = row.get("amount") instanceof Number n ? n.longValue() : 0L;
                String unit = row.get("unit") instanceof String u ? u : "";
                lines.add(new ExternalContracts.RewardLine(label, amount, unit));
            }
            return result(ExternalContracts.start(player,
                    new ExternalContracts.Spec(consumer, binding, giver,
                            titleJson, items, lines)));
        } catch (RuntimeException failure) {
            // detail holds the exception's toString, which is the class name plus its message.
            return new Result("ERROR", Optional.empty(), failure.toString());
        }
    }

    public static Result status(ServerPlayer player, String consumer, String binding) {
        return result(ExternalContracts.status(player, consumer, binding));
    }

    public static Result cancel(ServerPlayer player, String consumer, String binding) {
        return result(ExternalContracts.cancel(player, consumer, binding));
    }

    /** Completion-delivery receipts for the consumer, up to {@code limit}. */
    public static List<DeliveryReceipt> deliveries(ServerPlayer player, String consumer, int limit) {
        List<DeliveryReceipt> out = new ArrayList<>();
        for (ExternalContractLedger.Delivery delivery : ExternalContracts.deliveries(player, consumer,
                limit)) {
            out.add(new DeliveryReceipt(delivery.receiptId(), delivery.binding(), delivery.instance(),
                    delivery.objective(), delivery.item(), delivery.count(), delivery.gameTime()));
        }
        return out;
    }

    /** Acknowledges a completion-delivery receipt for the consumer. */
    public static boolean acknowledgeDelivery(ServerPlayer player, String consumer, UUID receiptId) {
        return ExternalContracts.acknowledge(player, consumer, receiptId);
    }

    /**
     * Records consumer-owned progress for the reward line at {@code index} of the given binding.
     */
    public static boolean rewardProgress(ServerPlayer player, String consumer, String binding, int index,
                                         String state) {
        return ExternalContracts.rewardProgress(player, consumer, binding,
                index, state);
    }

    /**
     * Folds one consumer namespace into another. Returns 0 when any argument is null or the
     * player has no quest data.
     */
    public static int adoptConsumer(ServerPlayer player, ResourceLocation from, ResourceLocation to) {
        // Null arguments return 0 before the player is touched; orElse(0) covers a player without
        // quest data.
        if (player == null || from == null || to == null) {
            return 0;
        }
        return QuestCapabilities.get(player)
                .map(data -> data.adoptCompletionConsumer(from, to, player.m_284548_().m_46467_()))
                .orElse(0);
    }
}
