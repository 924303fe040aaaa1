package dev.selradex.mcaquests.state;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * One player's quest-completion receipts, queued per consumer (another mod, by its id) until that
 * consumer acknowledges them.
 *
 * <p>The {@link #epoch()} names this store; it changes only when the store starts over, so a
 * consumer can tell a receipt id of an earlier store from one of this store. A consumer may be
 * folded into another ({@link #adopt}): its queue moves over, and later receipts for it go to the
 * new one.
 */
public final class CompletionReceiptLedger {

    /** At most this many unacknowledged receipts are kept per consumer; the oldest go first. */
    public static final int MAX_PER_CONSUMER = 256;

    /**
     * One completed quest, told to one consumer.
     *
     * @param acceptedDimension where the quest was accepted, when known
     */
    public record Receipt(UUID receiptId, ResourceLocation consumer, ResourceLocation questId, UUID instance,
                          UUID giverId, @Nullable ResourceLocation acceptedDimension, long gameTime) {
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("id", receiptId);
            tag.m_128359_("consumer", consumer.toString());
            tag.m_128359_("quest", questId.toString());
            tag.m_128362_("instance", instance);
            tag.m_128362_("giver", giverId);
            if (acceptedDimension != null) {
                tag.m_128359_("dim", acceptedDimension.toString());
            }
            tag.m_128356_("time", gameTime);
            return tag;
        }

        @Nullable
        static Receipt load(CompoundTag tag) {
            ResourceLocation consumer = ResourceLocation.m_135820_(tag.m_128461_("consumer"));
            ResourceLocation quest = ResourceLocation.m_135820_(tag.m_128461_("quest"));
            if (consumer == null || quest == null || !tag.m_128403_("id") || !tag.m_128403_("instance")
                    || !tag.m_128403_("giver")) {
                return null;
            }
            ResourceLocation dimension = tag.m_128441_("dim") ? ResourceLocation.m_135820_(tag.m_128461_("dim")) : null;
            return new Receipt(tag.m_128342_("id"), consumer, quest, tag.m_128342_("instance"),
                    tag.m_128342_("giver"), dimension, tag.m_128454_("time"));
        }

        Receipt to(ResourceLocation next) {
            return new Receipt(receiptId, next, questId, instance, giverId, acceptedDimension, gameTime);
        }
    }

    /** A folded consumer: where its receipts go now, and since when. */
    private record Adoption(ResourceLocation to, long gameTime) {
    }

    private UUID epoch = UUID.randomUUID();
    private final List<Receipt> receipts = new ArrayList<>();
    /** Receipts already saved with the player; only these are handed out. */
    private final Set<UUID> durable = new HashSet<>();
    private final Map<ResourceLocation, Adoption> adoptions = new LinkedHashMap<>();

    public UUID epoch() {
        return epoch;
    }

    /** The consumer receipts for {@code consumer} go to, following folds. */
    private ResourceLocation destination(ResourceLocation consumer) {
        ResourceLocation current = consumer;
        // A chain of folds is followed to its end; the bound stops a loop written by hand into a save.
        for (int i = 0; i <= adoptions.size(); i++) {
            Adoption next = adoptions.get(current);
            if (next == null) {
                break;
            }
            current = next.to();
        }
        return current;
    }

    /** Queues a receipt for {@code consumer}; it is handed out once it has been saved. */
    public Receipt append(ResourceLocation consumer, ResourceLocation questId, UUID instance, UUID giverId,
                          @Nullable ResourceLocation acceptedDimension, long gameTime) {
        ResourceLocation to = destination(consumer);
        Receipt receipt = new Receipt(UUID.randomUUID(), to, questId, instance, giverId, acceptedDimension, gameTime);
        receipts.add(receipt);
        trim(to);
        return receipt;
    }

    public List<Receipt> pendingDurability() {
        return receipts.stream().filter(receipt -> !durable.contains(receipt.receiptId())).toList();
    }

    public void markDurable(UUID receiptId) {
        durable.add(receiptId);
    }

    /** At most {@code limit} saved receipts of the consumer, oldest first. */
    public List<Receipt> read(ResourceLocation consumer, int limit) {
        List<Receipt> out = new ArrayList<>();
        for (Receipt receipt : receipts) {
            if (out.size() >= limit) {
                break;
            }
            if (receipt.consumer().equals(consumer) && durable.contains(receipt.receiptId())) {
                out.add(receipt);
            }
        }
        return out;
    }

    /** Drops an acknowledged receipt; false when the epoch is not this store's or nothing matched. */
    public boolean acknowledge(ResourceLocation consumer, UUID epochOfReceipt, UUID receiptId) {
        if (!epoch.equals(epochOfReceipt)) {
            return false;
        }
        boolean removed = receipts.removeIf(receipt -> receipt.receiptId().equals(receiptId)
                && receipt.consumer().equals(consumer));
        if (removed) {
            durable.remove(receiptId);
        }
        return removed;
    }

    /**
     * Folds consumer {@code from} into {@code to}: its queued receipts move over and later ones
     * follow. Returns how many receipts moved; folding a consumer into itself moves nothing.
     */
    public int adopt(ResourceLocation from, ResourceLocation to, long gameTime) {
        ResourceLocation target = destination(to);
        if (target.equals(from)) {
            return 0;
        }
        int moved = 0;
        for (int i = 0; i < receipts.size(); i++) {
            Receipt receipt = receipts.get(i);
            if (receipt.consumer().equals(from)) {
                receipts.set(i, receipt.to(target));
                moved++;
            }
        }
        adoptions.put(from, new Adoption(target, gameTime));
        trim(target);
        return moved;
    }

    private void trim(ResourceLocation consumer) {
        long held = receipts.stream().filter(receipt -> receipt.consumer().equals(consumer)).count();
        for (int i = 0; i < receipts.size() && held > MAX_PER_CONSUMER; ) {
            if (receipts.get(i).consumer().equals(consumer)) {
                durable.remove(receipts.remove(i).receiptId());
                held--;
            } else {
                i++;
            }
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("epoch", epoch);
        ListTag list = new ListTag();
        receipts.forEach(receipt -> list.add(receipt.save()));
        tag.m_128365_("receipts", list);
        ListTag folds = new ListTag();
        adoptions.forEach((from, adoption) -> {
            CompoundTag fold = new CompoundTag();
            fold.m_128359_("from", from.toString());
            fold.m_128359_("to", adoption.to().toString());
            fold.m_128356_("time", adoption.gameTime());
            folds.add(fold);
        });
        tag.m_128365_("adoptions", folds);
        return tag;
    }

    /** Replaces everything; receipts read back were saved, so they are all durable. */
    public void load(CompoundTag tag) {
        receipts.clear();
        durable.clear();
        adoptions.clear();
        // A store saved without an epoch starts a new one, so old receipt ids are not mistaken for it.
        epoch = tag.m_128403_("epoch") ? tag.m_128342_("epoch") : UUID.randomUUID();
        ListTag list = tag.m_128437_("receipts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Receipt receipt = Receipt.load(list.m_128728_(i));
            if (receipt != null) {
                receipts.add(receipt);
                durable.add(receipt.receiptId());
            }
        }
        ListTag folds = tag.m_128437_("adoptions", Tag.TAG_COMPOUND);
        for (int i = 0; i < folds.size(); i++) {
            CompoundTag fold = folds.m_128728_(i);
            ResourceLocation from = ResourceLocation.m_135820_(fold.m_128461_("from"));
            ResourceLocation to = ResourceLocation.m_135820_(fold.m_128461_("to"));
            if (from != null && to != null) {
                adoptions.put(from, new Adoption(to, fold.m_128454_("time")));
            }
        }
    }
}
