package dev.selradex.mcaquests.client.marker;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * One persistent buffer source shared by every marker this mod draws, created once and reused
 * instead of building a fresh source each frame.
 */
public final class MarkerBuffers {
    /**
     * Initial byte capacity handed to the shared BufferBuilder.
     */
    private static final int BUFFER_BYTES = 2048;

    private static MultiBufferSource.BufferSource source;

    private MarkerBuffers() {
    }

    /** The shared source, created on first use. */
    public static MultiBufferSource.BufferSource get() {
        // No locking, so this must only be called from one thread.
        if (source == null) {
            source = MultiBufferSource.m_109898_(new BufferBuilder(BUFFER_BYTES));
        }
        return source;
    }
}
