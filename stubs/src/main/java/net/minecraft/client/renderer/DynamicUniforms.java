// Stand-in for Minecraft's DynamicUniforms (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4fc;

// Per-draw uniform values written to GPU memory; each write gives the slice to bind as DynamicTransforms.
public class DynamicUniforms {
    private static final int UNIFORM_USAGE = 128;

    // Uploads the model-view transform (16 floats, column major).
    public GpuBufferSlice writeTransform(Matrix4fc modelView) {
        ByteBuffer data = ByteBuffer.allocateDirect(16 * Float.BYTES).order(ByteOrder.nativeOrder());
        modelView.get(data);
        return RenderSystem.getDevice().createBuffer(() -> "Dynamic transforms", UNIFORM_USAGE, data).slice();
    }
}
