// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.BufferBuilder: a vertex buffer; headless, it only keeps its size.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    private final int capacity;

    public BufferBuilder(int capacity) {
        this.capacity = capacity;
    }
}
