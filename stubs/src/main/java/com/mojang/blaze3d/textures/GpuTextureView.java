// Stand-in for Minecraft's GpuTextureView (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.textures;

// A view of a texture that passes bind to; made by a device backend.
public abstract class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;

    protected GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    @Override
    public String toString() {
        return "GpuTextureView[" + texture + "]";
    }

    @Override
    public abstract void close();
}
