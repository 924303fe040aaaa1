package dev.selradex.mcaquests.quest.objective;

import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * The village a contract was accepted against, held as plain data: its dimension and village id.
 */
public record TownsteadVillageRef(ResourceLocation dimension, int villageId) {

    /** The village the contract is bound to, if the quest carries a village id. */
    public static Optional<TownsteadVillageRef> accepted(ActiveQuest active) {
        // The dimension comes from the quest alongside the id. A ref is only built when a village
        // id exists.
        return active.villageId().isPresent()
                ? Optional.of(new TownsteadVillageRef(active.dimension(), active.villageId().getAsInt()))
                : Optional.empty();
    }

    /** The level the village lives in, or {@code null} if that dimension is not loaded. */
    @Nullable
    public ServerLevel level(@Nullable MinecraftServer server) {
        // A null server yields null rather than a lookup.
        if (server == null) return null;
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension));
    }

    public boolean is(@Nullable ResourceLocation dimension, int id) {
        // Both id and dimension must match, so the same id in another dimension is a different
        // village. A null dimension never matches.
        return villageId == id && this.dimension.equals(dimension);
    }
}
