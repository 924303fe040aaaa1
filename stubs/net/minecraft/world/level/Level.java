// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.Level: one dimension's blocks, entities and clock.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Every block position is loaded while it lies inside the build height and the world border. */
public abstract class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));
    private static final int MAX_LEVEL_SIZE = 30_000_000;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int height;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Biomes by 4-block cell, as the game keeps them; the dimension's own biome where none was set. */
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private final Holder<Biome> defaultBiome;
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private final RegistryAccess registryAccess = new RegistryAccess(BuiltInRegistries.f_257033_,
            BuiltInRegistries.f_256975_, BuiltInRegistries.f_256780_);
    private long gameTime;
    private long dayTime;

    /** The overworld builds from y -64 to 319, other dimensions from 0 to 255. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.minBuildHeight = dimension == f_46428_ ? -64 : 0;
        this.height = dimension == f_46428_ ? 384 : 256;
        String biome = dimension == NETHER ? "nether_wastes" : dimension == END ? "the_end" : "plains";
        this.defaultBiome = new Holder.Reference<>(ResourceKey.m_135785_(Registries.BIOME,
                new ResourceLocation("minecraft", biome)), new Biome(), Set.of());
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getServer: null on a client level. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime */
    public long m_46468_() {
        return dayTime;
    }

    /** Advances the clocks by one tick. */
    protected void tickTime() {
        gameTime++;
        dayTime++;
    }

    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    public int getMaxBuildHeight() {
        return minBuildHeight + height;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < minBuildHeight || pos.m_123342_() >= getMaxBuildHeight();
    }

    /** hasChunkAt: the column is inside the world border. */
    public boolean m_46805_(BlockPos pos) {
        return Math.abs(pos.m_123341_()) < MAX_LEVEL_SIZE && Math.abs(pos.m_123343_()) < MAX_LEVEL_SIZE;
    }

    /** isLoaded: inside the build height and the world border. */
    public boolean m_46749_(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && m_46805_(pos);
    }

    /** getBlockState: air where nothing was put. */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.m_49966_();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.getOrDefault(biomeCell(pos), defaultBiome);
    }

    private static long biomeCell(BlockPos pos) {
        return BlockPos.asLong(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }

    /** Puts the state at the position; false outside the loaded area. The flags are accepted and ignored. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!m_46749_(pos)) {
            return false;
        }
        if (state.m_60795_()) {
            blocks.remove(pos.m_7949_());
        } else {
            blocks.put(pos.m_7949_(), state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.m_49966_(), 3);
    }

    /** Adds the entity to this level; false when it is removed or an entity with its UUID is here. */
    public boolean addFreshEntity(Entity entity) {
        Entity known = entitiesByUuid.get(entity.m_20148_());
        if (entity.m_213877_() || known != null && !known.m_213877_()) {
            return false;
        }
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        return true;
    }

    /** Takes the entity out of this level's lookups at once. */
    protected void removeEntityNow(Entity entity) {
        entitiesById.remove(entity.m_19879_(), entity);
        entitiesByUuid.remove(entity.m_20148_(), entity);
    }

    /** Drops the removed entities from the lookups. */
    protected void purgeRemoved() {
        List<Entity> removed = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (entity.m_213877_()) {
                removed.add(entity);
            }
        }
        removed.forEach(this::removeEntityNow);
    }

    /** getEntity(int): the entity with the id, if it is here and not removed. */
    @Nullable
    public Entity m_6815_(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    @Nullable
    protected Entity entityByUuid(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** Every entity in this level that is not removed. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (!entity.m_213877_()) {
                all.add(entity);
            }
        }
        return all;
    }

    /** getEntitiesOfClass: entities of the class whose box meets the area and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    /** getRecipeManager */
    public RecipeManager m_7465_() {
        return recipeManager;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
