package dev.selradex.mcaquests.project.scope;

import net.minecraft.core.BlockPos;

/**
 * A project's area: a column of {@code radius + margin} blocks around {@code anchor}, measured
 * across the ground. {@code exact} is false when the anchor is only a remembered position because
 * the village centre could not be read.
 */
public record ScopeGeometry(BlockPos anchor, int radius, int margin, boolean exact) {

    /** How many whole blocks {@code pos} lies outside the area; 0 inside. */
    public int blocksOutside(BlockPos pos) {
        double dx = pos.m_123341_() - anchor.m_123341_();
        double dz = pos.m_123343_() - anchor.m_123343_();
        return (int) Math.max(0, Math.ceil(Math.sqrt(dx * dx + dz * dz) - radius - margin));
    }

    public boolean contains(BlockPos pos) {
        return blocksOutside(pos) == 0;
    }
}
