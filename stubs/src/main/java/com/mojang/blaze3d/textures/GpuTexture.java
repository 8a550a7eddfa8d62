// Stand-in for Minecraft's GpuTexture (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.GpuFormat;

// A texture in GPU memory, made by a device backend.
public abstract class GpuTexture implements AutoCloseable {
    private final String label;
    private final GpuFormat format;
    private final int width;
    private final int height;

    protected GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    @Override
    public abstract void close();

    @Override
    public String toString() {
        return "GpuTexture[" + label + ", " + format + ", " + width + "x" + height + "]";
    }
}
