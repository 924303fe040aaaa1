package dev.selradex.mcaquests.quest.situation.state;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Signal keys for villages and villagers. Overworld (or unknown) villages are keyed by id alone;
 * villages in other dimensions are prefixed with the dimension.
 */
public final class TownsteadSignalKeys {

    private TownsteadSignalKeys() {}

    public static String village(@Nullable ServerLevel level, int villageId) {
        return village(level == null ? null : level.m_46472_().m_135782_(), villageId);
    }

    public static String village(@Nullable ResourceLocation dimension, int villageId) {
        // A null dimension and the overworld share the bare-id form, so key "5" stands for village
        // 5 in both cases.
        if (dimension == null || dimension.equals(Level.f_46428_.m_135782_())) {
            return Integer.toString(villageId);
        }
        // Other dimensions join the namespaced id and the village id, e.g.
        // "minecraft:the_nether|5".
        return dimension + "|" + villageId;
    }

    public static String villager(UUID villagerUuid) {
        return villagerUuid.toString();
    }

    public static String calendar(String profileId, String periodId, @Nullable ResourceLocation dimension,
            int villageId) {
        // The trailing village part keeps the overworld rule, so overworld calendar keys end in
        // the bare id.
        return "calendar|" + profileId + "|" + periodId + "|" + village(dimension, villageId);
    }
}
