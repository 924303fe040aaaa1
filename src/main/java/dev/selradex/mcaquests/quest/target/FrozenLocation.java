package dev.selradex.mcaquests.quest.target;

import java.util.Locale;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * A place fixed for one quest copy: where a destination was found, in which dimension, and how.
 *
 * @param villageId   the MCA village the place belongs to, if any
 * @param approximate whether the position came from a locator rather than the place itself
 * @param provenance  what the position is; {@link Provenance#UNKNOWN} for places saved before
 *                    this was recorded
 */
public record FrozenLocation(BlockPos pos, ResourceLocation dimension, OptionalInt villageId,
                             boolean approximate, Provenance provenance) {

    /** What a frozen position stands for. */
    public enum Provenance {
        /** A position taken as it is: an operator's, a giver's, authored coordinates. */
        POSITION,
        /** The centre MCA keeps for a village. */
        VILLAGE_CENTER,
        /** The centre of a Townstead building. */
        BUILDING,
        /** Not recorded; see {@link #effectiveProvenance}. */
        UNKNOWN
    }

    /** An exact position, tagged with a village when there is one. */
    public static FrozenLocation live(BlockPos pos, ResourceLocation dimension, OptionalInt villageId,
                                      Provenance provenance) {
        return new FrozenLocation(pos, dimension, villageId, false, provenance);
    }

    /** A village's centre. */
    public static FrozenLocation village(BlockPos centre, ResourceLocation dimension, int villageId) {
        return new FrozenLocation(centre, dimension, OptionalInt.of(villageId), false, Provenance.VILLAGE_CENTER);
    }

    /**
     * The provenance, with an unrecorded one read from the kind of destination: a village anchor
     * froze a village centre, a building anchor a building, anything else a plain position.
     */
    public Provenance effectiveProvenance(LocationAnchor.Type type) {
        if (provenance != Provenance.UNKNOWN) {
            return provenance;
        }
        return switch (type) {
            case HOME_VILLAGE, NEAREST_VILLAGE, NEAREST_OTHER_VILLAGE -> Provenance.VILLAGE_CENTER;
            case TOWNSTEAD_BUILDING -> Provenance.BUILDING;
            default -> Provenance.POSITION;
        };
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("pos", pos.m_121878_());
        tag.m_128359_("dim", dimension.toString());
        if (villageId.isPresent()) {
            tag.m_128405_("village", villageId.getAsInt());
        }
        if (approximate) {
            tag.m_128379_("approximate", true);
        }
        tag.m_128359_("provenance", provenance.name().toLowerCase(Locale.ROOT));
        return tag;
    }

    /** The saved place, or null when it cannot be read back whole. */
    @Nullable
    public static FrozenLocation load(@Nullable CompoundTag tag) {
        // 4 is the long tag type, 8 the string tag type, 3 the int tag type
        if (tag == null || !tag.m_128425_("pos", Tag.TAG_LONG) || !tag.m_128425_("dim", Tag.TAG_STRING)) {
            return null;
        }
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("dim"));
        if (dimension == null) {
            return null;
        }
        Provenance provenance = Provenance.UNKNOWN;
        for (Provenance candidate : Provenance.values()) {
            if (candidate.name().toLowerCase(Locale.ROOT).equals(tag.m_128461_("provenance"))) {
                provenance = candidate;
            }
        }
        return new FrozenLocation(BlockPos.m_122022_(tag.m_128454_("pos")), dimension,
                tag.m_128425_("village", Tag.TAG_INT) ? OptionalInt.of(tag.m_128451_("village")) : OptionalInt.empty(),
                tag.m_128471_("approximate"), provenance);
    }
}
