// Stand-in for Minecraft's RenderTarget (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;

import org.jspecify.annotations.Nullable;

// A framebuffer: its size and its attachments (none without a GPU device).
public class RenderTarget {
    public int width;
    public int height;
    protected @Nullable GpuTexture depthTexture;

    public RenderTarget(int width, int height, @Nullable GpuTexture depthTexture) {
        this.width = width;
        this.height = height;
        this.depthTexture = depthTexture;
    }

    public @Nullable GpuTexture getDepthTexture() {
        return depthTexture;
    }
}
