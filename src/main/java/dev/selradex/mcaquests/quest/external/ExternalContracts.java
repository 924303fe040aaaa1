package dev.selradex.mcaquests.quest.external;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.QuestDrift;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.quest.reputation.QuestReputation;
import dev.selradex.mcaquests.quest.reward.ExternalReward;
import dev.selradex.mcaquests.quest.reward.QuestReward;
import dev.selradex.mcaquests.quest.situation.QuestDefinitions;
import dev.selradex.mcaquests.quest.template.PlaceholderResolver;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.CompletionReceiptDurability;
import dev.selradex.mcaquests.state.ExternalContractLedger;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The engine side of the external-contract API. A consuming mod hands the quest system
 * a villager, a set of item deliveries, and reward lines.
 *
 * <p>The definition is synthesized concretely from the built-in placeholder shape in
 * {@code mcaquests:external/contract}, given the consumer's title, objectives and rewards.
 * That synthesis validates through the ordinary definition codec -- an item must be
 * registered, the JSON must parse -- so a spec that cannot form a real quest is refused whole.</p>
 */
public final class ExternalContracts {
    private ExternalContracts() {}

    /** The placeholder definition every external contract is synthesized from. */
    public static final ResourceLocation BASE = new ResourceLocation("mcaquests", "external/contract");

    /** Hard caps, enforced at the seam rather than trusted to the consumer. */
    public static final int MAX_OBJECTIVES = 6;
    public static final int MAX_REWARDS = 6;
    /** How close a player must be to the giver, in blocks. */
    static final double GIVER_REACH = 32.0;

    /** Everything a contract hand-off needs. Text travels as raw component JSON. */
    public record Spec(
            String consumer,
            String binding,
            UUID giver,
            String titleJson,
            List<Delivery> deliveries,
            List<RewardLine> rewards) {

        public Spec {
            // Null lists become empty, and both lists are copied so later changes to the caller's
            // lists cannot alter a spec. List.copyOf throws on a null element, so a null delivery
            // or reward line fails at construction.
            deliveries = deliveries == null ? List.of() : List.copyOf(deliveries);
            rewards = rewards == null ? List.of() : List.copyOf(rewards);
        }
    }

    public record Delivery(ResourceLocation item, int count) {}

    /** One reward line as display structure -- never executable. */
    public record RewardLine(String labelJson, long amount, String unitJson) {}

    /** What {@link #start} and {@link #status} report back across the API. */
    public record Outcome(Status status, Optional<UUID> instance, String detail) {}

    public enum Status {
        /** Contract created; the journal holds it now. */
        STARTED,
        /** Same consumer and binding is already open -- no second contract. */
        DUPLICATE,
        /** Open and in progress. */
        ACTIVE,
        /** Completed; the outcome is on the record. */
        COMPLETED,
        /** Abandoned. */
        ABANDONED,
        /** Withdrawn by the consumer. */
        CANCELLED,
        /** No contract, open or recorded, for that binding. */
        UNKNOWN,
        /** Refused with a stated reason. */
        REFUSED,
        /** Internal failure, such as missing quest data. */
        ERROR
    }

    public static boolean isExternalDefinition(ResourceLocation id) {
        return id != null && id.m_135827_().equals("mcaquests")
                && id.m_135815_().startsWith("external/");
    }

    /** Non-empty, at most {@code max} characters, only lowercase letters, digits and {@code _.:/-}. */
    public static boolean validId(@Nullable String value, int max) {
        // Example: "my_mod" passes, while "MyMod" or "my mod" fail on the uppercase letters or the
        // space.
        return value != null && !value.isEmpty() && value.length() <= max && value.matches("[a-z0-9_.:/-]+");
    }

    static Optional<ActiveQuest> find(PlayerQuestData data, String consumer, String binding) {
        // Returns the first match. start refuses a second open contract for the same pair, so at
        // most one can exist.
        return data.active().stream().filter(a -> a.isExternal()
                && a.externalConsumer().equals(consumer) && a.externalBinding().equals(binding)).findFirst();
    }

    // ---- hand-off -------------------------------------------------------

    /** Validate the whole spec, then create the contract and hand it to the journal. */
    public static Outcome start(ServerPlayer player, Spec spec) {
        if (player == null || spec == null || player.m_20194_() == null || !player.m_20194_().m_18695_()) {
            return new Outcome(Status.REFUSED, Optional.empty(), "server thread required");
        }
        if (!validId(spec.consumer(), 48) || !validId(spec.binding(), 64) || spec.giver() == null) {
            return new Outcome(Status.REFUSED, Optional.empty(), "invalid consumer or binding");
        }
        // A contract needs at least one delivery, but zero rewards is allowed.
        if (spec.deliveries().isEmpty() || spec.deliveries().size() > MAX_OBJECTIVES || spec.rewards().size() > MAX_REWARDS) {
            return new Outcome(Status.REFUSED, Optional.empty(), "between 1 and 6 deliveries and at most 6 rewards");
        }

        // Missing data is an internal ERROR, not a REFUSED spec.
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) return new Outcome(Status.ERROR, Optional.empty(), "no quest data");

        // Idempotent per (consumer, binding): a re-sent hand-off reports the open contract.
        Optional<ActiveQuest> existing = find(data, spec.consumer(), spec.binding());
        if (existing.isPresent()) {
            return new Outcome(Status.DUPLICATE, existing.get().instanceIfPresent(), "already started");
        }

        // A recorded outcome for this binding blocks starting it again.
        Optional<String> ended = data.externalContracts().outcome(spec.consumer(), spec.binding());
        if (ended.isPresent()) {
            return new Outcome(Status.REFUSED, Optional.empty(), "already " + ended.get());
        }

        ServerLevel level = player.m_284548_();
        Entity giver = level.m_8791_(spec.giver());
        if (giver == null || !giver.m_6084_() || !McaCompat.isMcaVillager(giver)
                || giver.m_20280_(player) > GIVER_REACH * GIVER_REACH) {
            return new Outcome(Status.REFUSED, Optional.empty(), "the giver must be a loaded MCA villager near the player");
        }

        // At most one open external contract per villager for this player.
        if (data.active().stream().anyMatch(a -> a.isExternal() && a.villagerUuid().equals(spec.giver()))) {
            return new Outcome(Status.REFUSED, Optional.empty(), "this villager already holds one of the player's contracts");
        }

        QuestDefinition base = QuestDefinitions.resolve(BASE).orElse(null);
        if (base == null) return new Outcome(Status.ERROR, Optional.empty(), "placeholder definition missing");
        QuestDefinition concrete = concrete(base, spec).orElse(null);
        if (concrete == null) return new Outcome(Status.REFUSED, Optional.empty(), "the contract's terms do not form a valid quest");

        // Bind before the quest is added to the player's data.
        long now = level.m_46467_();
        // The village id stays empty when the giver resolves to no community.
        OptionalInt villageId = QuestReputation.resolve(giver)
                .map(community -> OptionalInt.of(community.villageId()))
                .orElseGet(OptionalInt::empty);
        // The quest is created under the placeholder id. The consumer's terms travel with
        // bindExternal, not the definition id.
        ActiveQuest active = ActiveQuest.create(BASE, giver.m_20148_(),
                McaCompat.getVillagerDisplayName(giver),
                McaCompat.getProfessionId(giver).orElse(null),
                level.m_46472_().m_135782_(),
                now,
                OptionalLong.of(level.m_46468_()),
                villageId,
                concrete.objectives().size(),
                null,
                null);

        // Binding happens before the quest is added, so a failed bind returns ERROR and the
        // player's data never holds an unbound external quest.
        Optional<UUID> instance = active.bindExternal(spec.consumer(), spec.binding(), concrete);
        if (instance.isEmpty()) return new Outcome(Status.ERROR, Optional.empty(), "the contract could not be frozen");

        // Capture the concrete definition as this quest's drift baseline.
        QuestDrift.capture(active, concrete);
        data.add(active);
        QuestManager.syncLog(player);
        player.m_213846_(Component.m_264642_("mcaquests.external.started",
                "New contract in your journal: %s", concrete.title(PlaceholderResolver.forPlayer(player))));
        return new Outcome(Status.STARTED, instance, "");
    }

    /** Synthesize the concrete definition: the placeholder's other fields, the
     *  consumer's title, objectives and rewards. Validates through the ordinary codec. */
    static Optional<QuestDefinition> concrete(QuestDefinition base, Spec spec) {
        // The placeholder is round-tripped through its own codec and deep-copied, so only title,
        // objectives and rewards are replaced and every other field keeps the placeholder's
        // encoded value.
        Optional<JsonElement> encoded = QuestDefinition.CODEC.encodeStart(JsonOps.INSTANCE, base).result();
        if (encoded.isEmpty() || !encoded.get().isJsonObject()) return Optional.empty();
        try {
            JsonObject json = encoded.get().getAsJsonObject().deepCopy();
            // Malformed component JSON throws here and is caught below, so a bad title refuses the
            // whole spec rather than starting with partial terms.
            json.add("title", JsonParser.parseString(spec.titleJson()));

            JsonArray objectives = new JsonArray();
            for (Delivery d : spec.deliveries()) {
                // Each delivery must name an item the registry lookup returns, with a count from 1
                // to 4096. One bad line refuses the whole contract.
                if (ForgeRegistries.ITEMS.getValue(d.item()) == null
                        || d.count() <= 0 || d.count() > 4096) {
                    return Optional.empty();
                }
                JsonObject o = new JsonObject();
                o.addProperty("type", "mcaquests:item_delivery");
                o.addProperty("item", d.item().toString());
                o.addProperty("count", d.count());
                // Delivered items are taken from the player, not just checked.
                o.addProperty("consume", true);
                objectives.add(o);
            }
            json.add("objectives", objectives);

            JsonArray rewards = new JsonArray();
            for (RewardLine r : spec.rewards()) {
                JsonObject o = new JsonObject();
                o.addProperty("type", "mcaquests:external_reward");
                o.add("label", JsonParser.parseString(r.labelJson()));
                o.addProperty("amount", r.amount());
                // An absent or empty unit falls back to an empty text component, so every reward
                // line has a unit.
                o.add("unit", JsonParser.parseString(r.unitJson() == null || r.unitJson().isEmpty() ? "{\"text\":\"\"}" : r.unitJson()));
                // Every line starts as reserved. Later changes arrive only through rewardProgress.
                o.addProperty("state", "reserved");
                rewards.add(o);
            }
            json.add("rewards", rewards);
            // The final codec parse is the real gate. Any field it rejects yields empty, and start
            // reports REFUSED.
            return QuestDefinition.CODEC.parse(JsonOps.INSTANCE, json).result();
        } catch (RuntimeException malformed) {
            return Optional.empty();
        }
    }

    // ---- progress the consumer can see ----------------------------------

    /** Record one delivered item against an open external contract. When the receipt store
     *  is full the delivery is logged and stays recorded in the quest only. */
    public static void delivered(ServerPlayer player, ActiveQuest active, int objectiveIndex,
                                 Item item, int count) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        if (data == null || itemId == null) return;
        // A full receipt store only skips the ledger entry. The quest's own progress is untouched,
        // so the consumer never sees this delivery in its receipts.
        if (!data.externalContracts().canAppend()) {
            McaQuests.LOGGER.error("[MCA: Quests] External contract delivery receipts for {} are full; "
                            + "{} x{} for {} is recorded in the quest only",
                    player.m_6302_(), itemId, count, active.externalBinding());
            return;
        }
        data.externalContracts().append(active.externalConsumer(), active.externalBinding(),
                active.instance(), objectiveIndex, itemId, count, player.m_284548_().m_46467_());
    }

    /** Record the completed outcome for the contract's binding. */
    public static void completed(ServerPlayer player, PlayerQuestData data, ActiveQuest active) {
        // Only the outcome is written here. That record is what makes start refuse the same
        // binding later.
        data.externalContracts().outcome(active.externalConsumer(), active.externalBinding(), "completed");
    }

    // ---- what a consumer reads back -------------------------------------

    public static List<ExternalContractLedger.Delivery> deliveries(ServerPlayer player, String consumer, int limit) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) return List.of();
        // Flush pending delivery receipts before reading them.
        CompletionReceiptDurability.flushExternalDeliveries(player, data);
        // The limit is clamped to 1..64, so 0 reads 1 and 200 reads 64.
        return data.externalContracts().read(consumer, Math.max(1, Math.min(64, limit)));
    }

    public static boolean acknowledge(ServerPlayer player, String consumer, UUID receiptId) {
        return QuestCapabilities.get(player).map(d -> d.externalContracts().acknowledge(consumer, receiptId)).orElse(false);
    }

    /**
     * An open contract takes precedence over any recorded outcome for the same binding.
     */
    public static Outcome status(ServerPlayer player, String consumer, String binding) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) return new Outcome(Status.ERROR, Optional.empty(), "no quest data");
        Optional<ActiveQuest> active = find(data, consumer, binding);
        if (active.isPresent()) return new Outcome(Status.ACTIVE, active.get().instanceIfPresent(), "");
        return data.externalContracts().outcome(consumer, binding)
                .map(s -> new Outcome(switch (s) {
                    case "completed" -> Status.COMPLETED;
                    case "abandoned" -> Status.ABANDONED;
                    case "cancelled" -> Status.CANCELLED;
                    // An unrecognised stored outcome reports UNKNOWN, but the raw string is still
                    // returned as the detail.
                    default -> Status.UNKNOWN;
                }, Optional.empty(), s))
                .orElse(new Outcome(Status.UNKNOWN, Optional.empty(), ""));
    }

    /** Consumer-initiated withdrawal. The contract leaves the journal and is recorded as cancelled. */
    public static Outcome cancel(ServerPlayer player, String consumer, String binding) {
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) return new Outcome(Status.ERROR, Optional.empty(), "no quest data");
        Optional<ActiveQuest> active = find(data, consumer, binding);
        // With nothing open, cancel changes nothing and reports the current status instead.
        if (active.isEmpty()) return status(player, consumer, binding);
        // The outcome is recorded before removal, so the binding cannot be started again once it
        // leaves the journal.
        data.externalContracts().outcome(consumer, binding, "cancelled");
        data.remove(active.get());
        QuestManager.syncLog(player);
        player.m_213846_(Component.m_264568_("mcaquests.external.cancelled", "A contract was withdrawn by the one who offered it."));
        return new Outcome(Status.CANCELLED, active.get().instanceIfPresent(), "");
    }

    /** Consumer-reported reward settlement. Display only -- it changes how the reward card
     *  reads, never what the engine does. The change flows through the definition. */
    public static boolean rewardProgress(ServerPlayer player, String consumer, String binding, int index, String state) {
        // The state is checked before any lookup, so an unknown state never reaches a chat notice
        // or a definition.
        if (!ExternalReward.STATES.contains(state)) return false;
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) return false;
        Optional<ActiveQuest> active = find(data, consumer, binding);
        if (active.isEmpty()) {
            // A contract no longer open but on record only gets a chat notice.
            if (data.externalContracts().outcome(consumer, binding).isEmpty()) return false;
            player.m_213846_(Component.m_264642_("mcaquests.external.reward_state",
                    "A contract's reward is now: %s",
                    Component.m_264568_("mcaquests.reward.external.state." + state, state)));
            return true;
        }

        QuestDefinition base = QuestDefinitions.resolve(BASE).orElse(null);
        if (base == null) return false;
        // The live definition is rebuilt from the placeholder, then its rewards are copied into a
        // mutable list for the single-line change.
        QuestDefinition current = active.get().resolve(base);
        List<QuestReward> rewards = new ArrayList<>(current.rewards());
        // Refused when the index is out of range or the line at that index is not an external
        // reward.
        if (index < 0 || index >= rewards.size() || !(rewards.get(index) instanceof ExternalReward line)) return false;
        rewards.set(index, line.withState(state));
        Optional<QuestDefinition> next = withRewards(current, rewards);
        if (next.isEmpty() || !active.get().replaceExternalDefinition(next.get())) return false;
        QuestManager.syncLog(player);
        return true;
    }

    /** Rebuild a definition around a changed reward list; every reward must be external. */
    static Optional<QuestDefinition> withRewards(QuestDefinition def, List<QuestReward> rewards) {
        Optional<JsonElement> encoded = QuestDefinition.CODEC.encodeStart(JsonOps.INSTANCE, def).result();
        if (encoded.isEmpty() || !encoded.get().isJsonObject()) return Optional.empty();
        JsonObject json = encoded.get().getAsJsonObject().deepCopy();
        JsonArray list = new JsonArray();
        // Any reward that is not external aborts the whole rebuild.
        for (QuestReward r : rewards) {
            if (r instanceof ExternalReward e) {
                ExternalReward.CODEC.encodeStart(JsonOps.INSTANCE, e).result().ifPresent(el -> {
                    JsonObject o = el.getAsJsonObject();
                    // Each encoded line gets the same type key that concrete writes, so the
                    // definition codec reads it back as an external reward.
                    o.addProperty("type", "mcaquests:external_reward");
                    list.add(o);
                });
            } else {
                return Optional.empty();
            }
        }
        json.add("rewards", list);
        // The new list must still parse through the definition codec. Otherwise nothing is
        // replaced and the caller gets false.
        return QuestDefinition.CODEC.parse(JsonOps.INSTANCE, json).result();
    }
}
