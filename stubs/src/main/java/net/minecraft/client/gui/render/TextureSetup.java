// Stand-in for Minecraft's TextureSetup (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

// The texture (and its sampler) a GUI element samples as Sampler0; both are null without a GPU device.
public record TextureSetup(@Nullable GpuTextureView texure0, @Nullable GpuSampler sampler0) {
}
