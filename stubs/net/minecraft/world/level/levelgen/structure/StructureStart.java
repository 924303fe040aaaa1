// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.StructureStart: one generated structure and the box its pieces fill.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** The stand-in's structure is one box of pieces from {@code min} to {@code max}, inclusive. */
public record StructureStart(@Nullable Holder.Reference<Structure> structure, BlockPos min, BlockPos max) {
    public static final StructureStart INVALID_START = new StructureStart(null, BlockPos.f_121853_, BlockPos.f_121853_);

    public boolean isValid() {
        return structure != null;
    }

    /** Whether a piece covers the position. */
    public boolean covers(BlockPos pos) {
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }
}
