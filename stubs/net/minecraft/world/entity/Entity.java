// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Entity (with Forge's capabilities and persistent data): a thing in a level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Component customName;
    @Nullable
    private CompoundTag persistentData;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        gatherCapabilities();
    }

    public EntityType<?> getType() {
        return type;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    /** getServer: null on a client level. */
    @Nullable
    public MinecraftServer m_20194_() {
        return level.getServer();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void moveTo(BlockPos pos) {
        setPos(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    public double getY() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    /** getBoundingBox: the type's width and height around the feet position. */
    public AABB m_20191_() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !m_213877_();
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /**
     * Records only the first reason and drops capabilities; Minecraft's also dismounts riders and
     * tells the level callback that the entity is gone.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            invalidateCaps();
        }
    }

    protected void unsetRemoved() {
        removalReason = null;
        reviveCaps();
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /**
     * Only counts ticks; Minecraft's tick runs baseTick, which also handles fire, water and
     * portals.
     */
    public void tick() {
        tickCount++;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public Component getTypeName() {
        return type.getDescription();
    }

    /** getName: the custom name, or the type's name. */
    public Component m_7755_() {
        return customName != null ? customName : getTypeName();
    }

    /** getDisplayName */
    public Component m_5446_() {
        // A plain copy of the name; Minecraft's adds team formatting, a hover event and the UUID
        // as insertion.
        return m_7755_().copy();
    }

    /** getScoreboardName */
    public String m_6302_() {
        return getStringUUID();
    }

    /** sendSystemMessage: ignored by every entity but a player. */
    public void m_213846_(Component message) {
    }

    /**
     * Writes only position, UUID, custom name and Forge's data and capabilities; Minecraft's also
     * saves motion, rotation, air, fire, flags and passengers.
     */
    public CompoundTag saveWithoutId(CompoundTag out) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        out.m_128365_("Pos", pos);
        out.m_128362_("UUID", uuid);
        if (customName != null) {
            out.m_128359_("CustomName", Component.Serializer.toJson(customName));
        }
        if (persistentData != null) {
            out.m_128365_("ForgeData", persistentData.copy());
        }
        CompoundTag caps = serializeCaps();
        if (!caps.isEmpty()) {
            out.m_128365_("ForgeCaps", caps);
        }
        addAdditionalSaveData(out);
        return out;
    }

    /**
     * Reads back only those keys; Minecraft's also reads motion and rotation and clamps the
     * position.
     */
    public void load(CompoundTag saved) {
        ListTag pos = saved.m_128437_("Pos", DoubleTag.TAG_DOUBLE);
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        if (saved.m_128403_("UUID")) {
            uuid = saved.m_128342_("UUID");
        }
        if (saved.m_128425_("CustomName", CompoundTag.TAG_STRING)) {
            customName = Component.Serializer.fromJson(saved.m_128461_("CustomName"));
        }
        if (saved.m_128425_("ForgeData", CompoundTag.TAG_COMPOUND)) {
            persistentData = saved.m_128469_("ForgeData").copy();
        }
        if (saved.m_128425_("ForgeCaps", CompoundTag.TAG_COMPOUND)) {
            deserializeCaps(saved.m_128469_("ForgeCaps"));
        }
        readAdditionalSaveData(saved);
    }

    protected void addAdditionalSaveData(CompoundTag out) {
    }

    protected void readAdditionalSaveData(CompoundTag saved) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    /**
     * Three of Minecraft's reasons; KILLED and UNLOADED_TO_CHUNK are left out.
     */
    public enum RemovalReason {
        DISCARDED,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
