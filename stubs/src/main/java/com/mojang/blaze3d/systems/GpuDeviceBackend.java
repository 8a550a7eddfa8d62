// Stand-in for Minecraft's GpuDeviceBackend (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

// The graphics API (OpenGL or Vulkan) behind a GpuDevice.
public interface GpuDeviceBackend {
    GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height,
                             int depthOrLayers, int mipLevels);

    GpuTextureView createTextureView(GpuTexture texture);

    GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data);

    GpuSampler createSampler(FilterMode filter, boolean clampToEdge);

    CommandEncoder createCommandEncoder();
}
