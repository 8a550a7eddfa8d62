// Stand-in for Minecraft's RenderPassBackend (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

// The graphics API side of a RenderPass (GlRenderPass, VulkanRenderPass).
public interface RenderPassBackend {
    void setPipeline(RenderPipeline pipeline);

    void bindTexture(String name, GpuTextureView texture, GpuSampler sampler);

    void setUniform(String name, GpuBufferSlice value);

    void setVertexBuffer(int slot, GpuBufferSlice vertexBuffer);

    void setIndexBuffer(GpuBuffer indexBuffer, VertexFormat.IndexType indexType);

    void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance);

    void enableScissor(int x, int y, int width, int height);

    void disableScissor();

    void close();
}
