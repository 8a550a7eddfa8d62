// Stand-in for Minecraft's PrimitiveTopology (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d;

// How vertices are grouped into primitives; QUADS are drawn as two triangles through an index buffer.
public enum PrimitiveTopology {
    QUADS
}
