/*
 * Keeps the reward types by id and builds the dispatch codec that reads any reward. The codec
 * first reads the "type" id and looks it up in the shared map, then hands the rest of the object
 * to that type's own codec; writing goes the other way, through QuestReward::type and the type's
 * id. The four built-in types register during class initialisation, before CODEC is built.
 */
package dev.selradex.mcaquests.quest.reward;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Every reward type by id, and the codec that reads any reward by its {@code "type"}. */
public final class RewardTypes {

    /**
     * Insertion-ordered, and accessed only inside the synchronized register and byId, because the
     * public register lets other code add types.
     */
    private static final Map<ResourceLocation, QuestRewardType<?>> TYPES = new LinkedHashMap<>();

    public static final QuestRewardType<ItemReward> ITEM = register("item", ItemReward.CODEC);
    public static final QuestRewardType<ExperienceReward> EXPERIENCE = register("experience", ExperienceReward.CODEC);
    public static final QuestRewardType<ExternalReward> EXTERNAL = register("external_reward", ExternalReward.CODEC);
    public static final QuestRewardType<TownsteadPlayerCareerXpReward> TOWNSTEAD_PLAYER_CAREER_XP =
            register("townstead_player_career_xp", TownsteadPlayerCareerXpReward.CODEC);

    /** Reads and writes any registered reward, choosing the type from {@code "type"}. */
    public static final Codec<QuestReward> CODEC = ResourceLocation.f_135803_
            .comapFlatMap(RewardTypes::lookup, QuestRewardType::id)
            .dispatch("type", QuestReward::type, QuestRewardType::codec);

    private RewardTypes() {
    }

    private static <T extends QuestReward> QuestRewardType<T> register(String name, Codec<T> codec) {
        return register(new ResourceLocation("mcaquests", name), codec);
    }

    /** Adds a reward type; an id already taken is refused. */
    public static synchronized <T extends QuestReward> QuestRewardType<T> register(ResourceLocation id, Codec<T> codec) {
        QuestRewardType<T> type = new QuestRewardType<>(id, codec);
        // putIfAbsent returns the earlier entry on a clash, so a duplicate id throws while the
        // first registration stays in place.
        if (TYPES.putIfAbsent(id, type) != null) {
            throw new IllegalStateException("Reward type " + id + " is already registered");
        }
        return type;
    }

    public static synchronized Optional<QuestRewardType<?>> byId(ResourceLocation id) {
        return Optional.ofNullable(TYPES.get(id));
    }

    private static DataResult<QuestRewardType<?>> lookup(ResourceLocation id) {
        QuestRewardType<?> type = byId(id).orElse(null);
        // An unknown id becomes a decode error naming the id, not an exception.
        return type != null ? DataResult.success(type)
                : DataResult.error(() -> "unknown reward type '" + id + "'");
    }
}
