// Stand-in for Minecraft's CommandEncoder (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

// Records GPU commands: copies and render passes.
public interface CommandEncoder {
    void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
                              int sourceX, int sourceY, int width, int height);

    // clearColor is an ARGB colour to clear the colour target to; clearDepth the depth to clear to.
    RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, Optional<Integer> clearColor,
                                GpuTextureView depthTexture, OptionalDouble clearDepth);
}
