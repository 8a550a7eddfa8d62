// Stand-in for Minecraft's RenderSystem (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.client.renderer.DynamicUniforms;

import org.jspecify.annotations.Nullable;

/**
 * Global render state: the render thread, the device and the frame's shared uniforms. A headless
 * client has a render thread but no device.
 */
public final class RenderSystem {
    private static @Nullable Thread renderThread;
    private static @Nullable GpuDevice device;
    private static @Nullable DynamicUniforms dynamicUniforms;
    private static @Nullable SamplerCache samplerCache;
    private static @Nullable GpuBufferSlice projectionMatrixBuffer;

    private RenderSystem() {
    }

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (renderThread != null && Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread " + Thread.currentThread().getName());
        }
    }

    public static GpuDevice getDevice() {
        if (device == null) {
            throw new IllegalStateException("Can't getDevice() before it was initialized");
        }
        return device;
    }

    public static DynamicUniforms getDynamicUniforms() {
        if (dynamicUniforms == null) {
            throw new IllegalStateException("Can't getDynamicUniforms() before the renderer was initialized");
        }
        return dynamicUniforms;
    }

    public static SamplerCache getSamplerCache() {
        if (samplerCache == null) {
            throw new IllegalStateException("Can't getSamplerCache() before the renderer was initialized");
        }
        return samplerCache;
    }

    // The projection of the frame being drawn, or null when no frame (no device) has set one.
    public static @Nullable GpuBufferSlice getProjectionMatrixBuffer() {
        return projectionMatrixBuffer;
    }

    // Binds the frame's shared uniforms that every pipeline declares.
    public static void bindDefaultUniforms(RenderPass pass) {
        if (projectionMatrixBuffer != null) {
            pass.setUniform("Projection", projectionMatrixBuffer);
        }
    }
}
