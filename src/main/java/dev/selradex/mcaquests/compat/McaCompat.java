package dev.selradex.mcaquests.compat;

import java.util.Optional;
import java.util.OptionalInt;

import forge.net.mca.entity.VillagerEntityMCA;
import forge.net.mca.server.world.data.Village;
import forge.net.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** The mod's one door to MCA villagers and villages; every other entity is simply not an MCA villager. */
public final class McaCompat {
    private McaCompat() {
    }

    public static boolean isMcaVillager(Entity entity) {
        return entity instanceof VillagerEntityMCA;
    }

    /** The villager's MCA name, or the entity's usual display name. */
    public static Component getVillagerDisplayName(Entity entity) {
        return entity instanceof VillagerEntityMCA villager
                ? Component.m_237113_(villager.getVillagerName()) : entity.m_5446_();
    }

    public static Optional<ResourceLocation> getProfessionId(Entity entity) {
        return entity instanceof VillagerEntityMCA villager ? Optional.of(villager.getProfession()) : Optional.empty();
    }

    public static OptionalInt getHomeVillageId(Entity entity) {
        return entity instanceof VillagerEntityMCA villager ? villager.getHomeVillage() : OptionalInt.empty();
    }

    /** The player's name as villagers address them. */
    public static String getPlayerName(ServerPlayer player) {
        return player.m_36316_().getName();
    }

    /** The village whose centre is nearest {@code pos}, within {@code radius} blocks. */
    public static OptionalInt findNearestVillageId(ServerLevel level, BlockPos pos, int radius) {
        return findNearestVillageId(level, pos, radius, OptionalInt.empty());
    }

    /** As above, passing over the village {@code except}. */
    public static OptionalInt findNearestVillageId(ServerLevel level, BlockPos pos, int radius, OptionalInt except) {
        return VillageManager.get(level)
                .findNearestVillage(pos, radius, village -> except.isEmpty() || village.getId() != except.getAsInt())
                .map(village -> OptionalInt.of(village.getId())).orElse(OptionalInt.empty());
    }

    public static Optional<BlockPos> villageCenter(ServerLevel level, int villageId) {
        return VillageManager.get(level).getOrEmpty(villageId).map(Village::getCenter);
    }

    public static Optional<String> villageName(ServerLevel level, int villageId) {
        return VillageManager.get(level).getOrEmpty(villageId).map(Village::getName);
    }
}
