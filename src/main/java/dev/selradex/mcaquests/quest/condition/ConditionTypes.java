/*
 * Keeps a registry of condition types keyed by resource id and builds one codec over it. Decoding
 * reads the "type" id, looks it up here and hands the remaining fields to that type's codec.
 * Lookup runs at decode time, so types registered later are found too.
 */
package dev.selradex.mcaquests.quest.condition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import dev.selradex.mcaquests.quest.condition.leaf.TownsteadAuthorityCondition;
import dev.selradex.mcaquests.quest.condition.leaf.TownsteadFactionCondition;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Every condition type by id, and the codec that reads any condition by its {@code "type"}. */
public final class ConditionTypes {

    /**
     * Declared before the register calls below because static fields initialize in order and those
     * calls write into it. The linked map keeps registration order.
     */
    private static final Map<ResourceLocation, QuestConditionType<?>> TYPES = new LinkedHashMap<>();

    public static final QuestConditionType<TownsteadAuthorityCondition> TOWNSTEAD_AUTHORITY =
            register("townstead_authority", TownsteadAuthorityCondition.CODEC);
    public static final QuestConditionType<TownsteadFactionCondition> TOWNSTEAD_FACTION =
            register("townstead_faction", TownsteadFactionCondition.CODEC);

    /** Reads and writes any registered condition, choosing the type from {@code "type"}. */
    public static final Codec<QuestCondition> CODEC = ResourceLocation.f_135803_
            .comapFlatMap(ConditionTypes::lookup, QuestConditionType::id)
            .dispatch("type", QuestCondition::type, QuestConditionType::codec);

    private ConditionTypes() {
    }

    private static <T extends QuestCondition> QuestConditionType<T> register(String name, Codec<T> codec) {
        // Built-in types use the "mcaquests" namespace, so "townstead_faction" becomes
        // mcaquests:townstead_faction.
        return register(new ResourceLocation("mcaquests", name), codec);
    }

    /** Adds a condition type; an id already taken is refused. */
    public static synchronized <T extends QuestCondition> QuestConditionType<T> register(ResourceLocation id,
                                                                                      Codec<T> codec) {
        QuestConditionType<T> type = new QuestConditionType<>(id, codec);
        // putIfAbsent keeps the first registration, so a duplicate id throws instead of replacing
        // it.
        if (TYPES.putIfAbsent(id, type) != null) {
            throw new IllegalStateException("Condition type " + id + " is already registered");
        }
        return type;
    }

    public static synchronized Optional<QuestConditionType<?>> byId(ResourceLocation id) {
        return Optional.ofNullable(TYPES.get(id));
    }

    private static DataResult<QuestConditionType<?>> lookup(ResourceLocation id) {
        QuestConditionType<?> type = byId(id).orElse(null);
        // An unregistered id fails decoding with this message instead of yielding a null type.
        return type != null ? DataResult.success(type)
                : DataResult.error(() -> "unknown condition type '" + id + "'");
    }
}
