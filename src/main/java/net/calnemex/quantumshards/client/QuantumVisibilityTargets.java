/*
 * Owns three GPU textures of one shared size, each with a view: a single-channel 8-bit mask and
 * two 32-bit float depth targets. All six objects are created together when the requested size
 * changes. The accessors return null until ensure has run and again after close. close releases
 * each view before its texture and resets the size to zero, so the next ensure always recreates
 * everything.
 */
package net.calnemex.quantumshards.client;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

final class QuantumVisibilityTargets implements AutoCloseable {
    private GpuTexture mask;
    private GpuTextureView maskView;
    private GpuTexture worldDepth;
    private GpuTextureView worldDepthView;
    private GpuTexture guiDepth;
    private GpuTextureView guiDepthView;
    private int width;
    private int height;

    void ensure(int replacementWidth, int replacementHeight) {
        // The null check on mask stands in for all six objects, because ensure creates them
        // together and close clears them together. Calling ensure(1920, 1080) twice allocates
        // once, and a later ensure(1280, 720) releases and reallocates.
        if (mask != null && this.width == replacementWidth && this.height == replacementHeight) return;
        // The old textures are released before the new ones are allocated, so during a resize both
        // sizes are never held at once.
        close();
        GpuDevice device = RenderSystem.getDevice();
        mask = device.createTexture(
                () -> "Quantum Shards visibility target",
                8,
                GpuFormat.R8_UNORM,
                replacementWidth,
                replacementHeight,
                1,
                1
        );
        maskView = device.createTextureView(mask);
        worldDepth = device.createTexture(
                () -> "Quantum Shards retained world depth",
                9,
                GpuFormat.D32_FLOAT,
                replacementWidth,
                replacementHeight,
                1,
                1
        );
        worldDepthView = device.createTextureView(worldDepth);
        guiDepth = device.createTexture(
                () -> "Quantum Shards GUI coverage depth",
                12,
                GpuFormat.D32_FLOAT,
                replacementWidth,
                replacementHeight,
                1,
                1
        );
        guiDepthView = device.createTextureView(guiDepth);
        // The size is recorded only after all three textures and views exist.
        width = replacementWidth;
        height = replacementHeight;
    }

    GpuTexture worldDepth() {
        return worldDepth;
    }

    GpuTextureView maskView() {
        return maskView;
    }

    GpuTextureView worldDepthView() {
        return worldDepthView;
    }

    GpuTextureView guiDepthView() {
        return guiDepthView;
    }

    @Override
    public void close() {
        // Each field is set to null after closing, so a second close does nothing.
        if (maskView != null) {
            maskView.close();
            maskView = null;
        }
        if (mask != null) {
            mask.close();
            mask = null;
        }
        if (worldDepthView != null) {
            worldDepthView.close();
            worldDepthView = null;
        }
        if (worldDepth != null) {
            worldDepth.close();
            worldDepth = null;
        }
        if (guiDepthView != null) {
            guiDepthView.close();
            guiDepthView = null;
        }
        if (guiDepth != null) {
            guiDepth.close();
            guiDepth = null;
        }
        width = 0;
        height = 0;
    }
}
