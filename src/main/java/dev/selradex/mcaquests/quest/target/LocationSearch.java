/*
 * Records one location search as an immutable value. start opens it with missedAt at -1, and miss
 * returns a copy stamped with the miss time. save and load round-trip it through an NBT compound,
 * and the missed key is written only once the search has missed.
 */
package dev.selradex.mcaquests.quest.target;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * A search for a location started from an origin in a dimension; {@code missedAt} is negative until
 * the search has missed.
 */
public record LocationSearch(BlockPos origin, ResourceLocation dimension, long startedAt, long missedAt) {

    private static final String K_ORIGIN = "origin";
    private static final String K_DIMENSION = "dim";
    private static final String K_STARTED = "started";
    private static final String K_MISSED = "missed";

    public static LocationSearch start(BlockPos origin, ResourceLocation dimension, long now) {
        // -1 marks not yet missed; missed() treats any value of zero or above as a miss, so a miss
        // at time 0 still counts.
        return new LocationSearch(origin, dimension, now, -1L);
    }

    public boolean missed() {
        return missedAt >= 0L;
    }

    public LocationSearch miss(long now) {
        // Returns a new record and leaves this one unchanged; origin, dimension and start time
        // carry over.
        return new LocationSearch(origin, dimension, startedAt, now);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_(K_ORIGIN, origin.m_121878_());
        tag.m_128359_(K_DIMENSION, dimension.toString());
        tag.m_128356_(K_STARTED, startedAt);
        // Leaving the key out for an unmissed search makes load fall back to -1.
        if (missedAt >= 0L) {
            tag.m_128356_(K_MISSED, missedAt);
        }
        return tag;
    }

    @Nullable
    public static LocationSearch load(@Nullable CompoundTag tag) {
        // 4 is the long tag type, 8 the string tag type
        if (tag == null || !tag.m_128425_(K_ORIGIN, Tag.TAG_LONG) || !tag.m_128425_(K_DIMENSION, Tag.TAG_STRING)) {
            return null;
        }
        // If the stored dimension text does not parse, the whole search is discarded rather than
        // loaded with a guessed dimension.
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_(K_DIMENSION));
        if (dimension == null) {
            return null;
        }
        // missed falls back to -1 when absent or not a long, so a tag saved before any miss loads
        // as unmissed.
        return new LocationSearch(BlockPos.m_122022_(tag.m_128454_(K_ORIGIN)), dimension, tag.m_128454_(K_STARTED),
                tag.m_128425_(K_MISSED, Tag.TAG_LONG) ? tag.m_128454_(K_MISSED) : -1L);
    }
}
