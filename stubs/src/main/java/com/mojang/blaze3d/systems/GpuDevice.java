// Stand-in for Minecraft's GpuDevice (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

// The render device; every resource and command goes to its backend.
public class GpuDevice {
    /**
     * Nothing here assigns the backend, so each call that reaches it throws NullPointerException,
     * unlike Minecraft, whose device forwards to a live graphics backend.
     */
    private GpuDeviceBackend backend;

    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        if (width <= 0 || height <= 0 || depthOrLayers <= 0 || mipLevels <= 0) {
            throw new IllegalArgumentException("Invalid texture size " + width + "x" + height + "x" + depthOrLayers
                    + " with " + mipLevels + " mip levels");
        }
        return backend.createTexture(label, usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return backend.createTextureView(texture);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return backend.createBuffer(label, usage, data);
    }

    public GpuSampler createSampler(FilterMode filter, boolean clampToEdge) {
        return backend.createSampler(filter, clampToEdge);
    }

    public CommandEncoder createCommandEncoder() {
        return backend.createCommandEncoder();
    }
}
