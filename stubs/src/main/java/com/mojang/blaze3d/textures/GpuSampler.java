// Stand-in for Minecraft's GpuSampler (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.textures;

// How a bound texture is sampled; made by a device backend.
public abstract class GpuSampler implements AutoCloseable {
    private final FilterMode filter;

    protected GpuSampler(FilterMode filter) {
        this.filter = filter;
    }

    @Override
    public String toString() {
        return "GpuSampler[" + filter + "]";
    }

    @Override
    public abstract void close();
}
