// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.MultiBufferSource: buffers per render type; world rendering is not rebuilt.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public interface MultiBufferSource {
    /** immediate: a source that draws everything through the one builder. */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;

        protected BufferSource(BufferBuilder builder) {
            this.builder = builder;
        }
    }
}
