/*
 * Keeps an ordered list of item deliveries addressed to named consumers, plus a bounded map of the
 * latest outcome state for each consumer and binding, and saves both into one compound tag. A
 * delivery starts unconfirmed: append gives it a random receipt id, pendingDurability lists the
 * unconfirmed ones and markDurable confirms one. Only confirmed deliveries are handed out by read,
 * and acknowledge takes a delivery out of both the list and the confirmed set.
 */
package dev.selradex.mcaquests.state;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Ordered per-consumer delivery inbox plus a bounded outcome ledger. */
public final class ExternalContractLedger {
    /**
     * Only canAppend checks MAX_DELIVERIES, and append adds regardless, so callers check first.
     * MAX_OUTCOMES is enforced by eviction in the outcome setter.
     */
    public static final int MAX_DELIVERIES = 256, MAX_OUTCOMES = 256;

    public record Delivery(UUID receiptId, String consumer, String binding,
            UUID instance, int objective, ResourceLocation item, int count, long gameTime) {
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("id", receiptId);
            tag.m_128359_("consumer", consumer);
            tag.m_128359_("binding", binding);
            tag.m_128362_("instance", instance);
            tag.m_128405_("objective", objective);
            tag.m_128359_("item", item.toString());
            tag.m_128405_("count", count);
            tag.m_128356_("time", gameTime);
            return tag;
        }

        /**
         * Returns null, which the ledger's load skips, when the id or instance check fails, the
         * item resolves to null or the count is not positive. Consumer, binding and objective are
         * taken as read.
         */
        static @Nullable Delivery load(CompoundTag tag) {
            ResourceLocation item = ResourceLocation.m_135820_(tag.m_128461_("item"));
            return tag.m_128403_("id") && tag.m_128403_("instance") && item != null
                    && tag.m_128451_("count") > 0 ? new Delivery(tag.m_128342_("id"),
                            tag.m_128461_("consumer"), tag.m_128461_("binding"), tag.m_128342_("instance"),
                            tag.m_128451_("objective"), item, tag.m_128451_("count"), tag.m_128454_("time")) : null;
        }
    }

    private final List<Delivery> deliveries = new ArrayList<>();
    /**
     * Holds receipt ids rather than deliveries. acknowledge removes the id even when no delivery
     * for that consumer matched it.
     */
    private final Set<UUID> durable = new HashSet<>();
    /**
     * Keys are the consumer and binding joined by a vertical bar, and insertion order serves as
     * age for eviction.
     */
    private final Map<String, String> outcomes = new LinkedHashMap<>();

    public boolean isEmpty() { return deliveries.isEmpty() && outcomes.isEmpty(); }
    public boolean canAppend() { return deliveries.size() < MAX_DELIVERIES; }
    public Delivery append(String consumer, String binding, UUID instance, int objective,
            ResourceLocation item, int count, long gameTime) {
        Delivery delivery = new Delivery(UUID.randomUUID(), consumer, binding,
                instance, objective, item, count, gameTime);
        deliveries.add(delivery);
        return delivery;
    }
    public List<Delivery> pendingDurability() {
        return deliveries.stream().filter(delivery -> !durable.contains(delivery.receiptId())).toList();
    }
    public void markDurable(UUID receiptId) { durable.add(receiptId); }
    public boolean contains(UUID receiptId) {
        return deliveries.stream().anyMatch(delivery -> delivery.receiptId().equals(receiptId));
    }

    /**
     * Scans in append order and stops once limit matches are collected, so a limit of zero or less
     * gives an empty list. Deliveries for other consumers, and unconfirmed ones, are skipped
     * without counting toward the limit.
     */
    public List<Delivery> read(String consumer, int limit) {
        List<Delivery> out = new ArrayList<>();
        for (Delivery delivery : deliveries) {
            if (out.size() >= limit) break;
            if (delivery.consumer().equals(consumer) && durable.contains(delivery.receiptId())) out.add(delivery);
        }
        return out;
    }

    public boolean acknowledge(String consumer, UUID receiptId) {
        deliveries.removeIf(delivery -> delivery.receiptId().equals(receiptId) && delivery.consumer().equals(consumer));
        durable.remove(receiptId);
        return true;
    }
    /**
     * Removing before putting moves an existing key to the end, because re-putting into a
     * LinkedHashMap keeps the key's old position. The loop then drops the first keys, which are
     * the least recently written. Example: with 256 entries, writing a new key makes 257 and
     * evicts the oldest one.
     */
    public void outcome(String consumer, String binding, String state) {
        outcomes.remove(consumer + "|" + binding);
        outcomes.put(consumer + "|" + binding, state);
        while (outcomes.size() > MAX_OUTCOMES) outcomes.remove(outcomes.keySet().iterator().next());
    }
    public Optional<String> outcome(String consumer, String binding) {
        return Optional.ofNullable(outcomes.get(consumer + "|" + binding));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Delivery delivery : deliveries) {
            CompoundTag value = delivery.save();
            // Each saved delivery carries this durable flag, but load does not read it back.
            value.m_128379_("durable", durable.contains(delivery.receiptId()));
            list.add(value);
        }
        tag.m_128365_("deliveries", list);
        CompoundTag states = new CompoundTag();
        outcomes.forEach(states::m_128359_);
        tag.m_128365_("outcomes", states);
        return tag;
    }

    /**
     * Clears all three collections first, then restores each valid delivery as already durable, so
     * it can be read right after loading without another markDurable. Outcomes come back in the
     * order the tag yields its keys, and MAX_OUTCOMES is not applied here.
     */
    public void load(CompoundTag tag) {
        deliveries.clear();
        durable.clear();
        outcomes.clear();
        ListTag list = tag.m_128437_("deliveries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Delivery delivery = Delivery.load(list.m_128728_(i));
            if (delivery != null) {
                deliveries.add(delivery);
                durable.add(delivery.receiptId());
            }
        }
        CompoundTag states = tag.m_128469_("outcomes");
        for (String key : states.m_128431_()) {
            outcomes.put(key, states.m_128461_(key));
        }
    }
}
