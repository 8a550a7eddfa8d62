// Stand-in for Minecraft's GpuFormat (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d;

// Texel formats of GPU textures.
public enum GpuFormat {
    RGBA8_UNORM,
    R8_UNORM,
    D32_FLOAT
}
