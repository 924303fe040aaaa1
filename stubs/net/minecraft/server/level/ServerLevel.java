// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerLevel: a server's level of one dimension.
package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** getEntity(UUID) */
    @Nullable
    public Entity m_8791_(UUID uuid) {
        return entityByUuid(uuid);
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.setRemoved(reason);
        removeEntityNow(player);
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** One tick: the clocks advance, every entity ticks, removed entities leave. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // The hasTimeLeft argument is ignored here; Minecraft's ServerLevel passes it on to its
        // chunk source's tick.
        tickTime();
        for (Entity entity : getAllEntities()) {
            entity.tick();
        }
        purgeRemoved();
    }

    @Override
    public RecipeManager m_7465_() {
        return server.getRecipeManager();
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.registryAccess();
    }
}
