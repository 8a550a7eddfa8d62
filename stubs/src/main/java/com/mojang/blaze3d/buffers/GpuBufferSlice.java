// Stand-in for Minecraft's GpuBufferSlice (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
