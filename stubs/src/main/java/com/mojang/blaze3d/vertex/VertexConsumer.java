// Stand-in for Minecraft's VertexConsumer (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.vertex;

// Receives vertices: addVertex starts a vertex, the setters fill its other elements.
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);
}
