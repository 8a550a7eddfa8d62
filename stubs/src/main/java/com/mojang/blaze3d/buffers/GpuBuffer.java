// Stand-in for Minecraft's GpuBuffer (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.buffers;

// A buffer in GPU memory, made by a device backend.
public abstract class GpuBuffer implements AutoCloseable {
    private final long size;

    protected GpuBuffer(long size) {
        this.size = size;
    }

    // The whole buffer as a slice.
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0L, size);
    }

    @Override
    public abstract void close();
}
