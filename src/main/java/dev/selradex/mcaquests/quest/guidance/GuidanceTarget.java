package dev.selradex.mcaquests.quest.guidance;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * What a guide points at: an entity (by its network id) or a place, in a dimension, with the
 * radius that counts as arrived. {@code targetWidth} is the marked body's width (0 for a place);
 * {@code horizontal} measures arrival on the ground plane only.
 */
public record GuidanceTarget(GuidanceKind kind, OptionalInt entityId, BlockPos pos, ResourceKey<Level> dimension,
                             Component label, int arriveRadius, boolean approximate, boolean lastKnown,
                             float targetWidth, boolean horizontal) {

    public static GuidanceTarget ofEntity(LivingEntity entity, GuidanceKind kind, Component label) {
        return new GuidanceTarget(kind, OptionalInt.of(entity.m_19879_()), entity.m_20183_(),
                entity.m_9236_().m_46472_(), label, 3, false, false,
                (float) (entity.m_20191_().maxX - entity.m_20191_().minX), false);
    }

    public static GuidanceTarget ofPos(BlockPos pos, Level level, GuidanceKind kind, Component label,
                                       int arriveRadius, boolean approximate) {
        return ofPos(pos, level.m_46472_(), kind, label, arriveRadius, approximate);
    }

    public static GuidanceTarget ofPos(BlockPos pos, ResourceKey<Level> dimension, GuidanceKind kind, Component label,
                                       int arriveRadius, boolean approximate) {
        return new GuidanceTarget(kind, OptionalInt.empty(), pos, dimension, label, arriveRadius, approximate,
                false, 0.0f, false);
    }

    /** The same target, centred on {@code center} and reached on the ground plane. */
    public GuidanceTarget asHorizontal(BlockPos center) {
        return new GuidanceTarget(kind, entityId, center, dimension, label, arriveRadius, approximate, lastKnown,
                targetWidth, true);
    }

    /** The same place, marked as where the target was last seen. */
    public GuidanceTarget asLastKnown() {
        return new GuidanceTarget(kind, OptionalInt.empty(), pos, dimension, label, arriveRadius, approximate, true,
                targetWidth, horizontal);
    }

    public static void encode(FriendlyByteBuf buf, GuidanceTarget target) {
        buf.m_130068_(target.kind);
        buf.writeBoolean(target.entityId.isPresent());
        target.entityId.ifPresent(buf::m_130130_);
        buf.m_130064_(target.pos);
        buf.m_130085_(target.dimension.m_135782_());
        buf.m_130083_(target.label);
        buf.m_130130_(target.arriveRadius);
        buf.writeBoolean(target.approximate);
        buf.writeBoolean(target.lastKnown);
        buf.writeFloat(target.targetWidth);
        buf.writeBoolean(target.horizontal);
    }

    public static GuidanceTarget decode(FriendlyByteBuf buf) {
        GuidanceKind kind = buf.m_130066_(GuidanceKind.class);
        OptionalInt entityId = buf.readBoolean() ? OptionalInt.of(buf.m_130242_()) : OptionalInt.empty();
        return new GuidanceTarget(kind, entityId, buf.m_130135_(),
                ResourceKey.m_135785_(Registries.f_256858_, buf.m_130281_()), buf.m_130238_(), buf.m_130242_(),
                buf.readBoolean(), buf.readBoolean(), buf.readFloat(), buf.readBoolean());
    }
}
