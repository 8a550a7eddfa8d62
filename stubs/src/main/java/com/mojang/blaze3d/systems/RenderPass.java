// Stand-in for Minecraft's RenderPass (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

// A render pass being recorded; checks the call order and hands every call to its backend.
public class RenderPass implements AutoCloseable {
    private final RenderPassBackend backend;
    private boolean pipelineSet;
    private boolean closed;

    public RenderPass(RenderPassBackend backend) {
        this.backend = backend;
    }

    public void setPipeline(RenderPipeline pipeline) {
        checkOpen();
        backend.setPipeline(pipeline);
        pipelineSet = true;
    }

    public void bindTexture(String name, GpuTextureView texture, GpuSampler sampler) {
        checkOpen();
        backend.bindTexture(name, texture, sampler);
    }

    public void setUniform(String name, GpuBufferSlice value) {
        checkOpen();
        backend.setUniform(name, value);
    }

    public void setVertexBuffer(int slot, GpuBufferSlice vertexBuffer) {
        checkOpen();
        backend.setVertexBuffer(slot, vertexBuffer);
    }

    public void setIndexBuffer(GpuBuffer indexBuffer, VertexFormat.IndexType indexType) {
        checkOpen();
        backend.setIndexBuffer(indexBuffer, indexType);
    }

    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        checkOpen();
        if (!pipelineSet) {
            throw new IllegalStateException("Can't draw without a render pipeline");
        }
        backend.drawIndexed(indexCount, instanceCount, firstIndex, baseVertex, firstInstance);
    }

    public void enableScissor(int x, int y, int width, int height) {
        checkOpen();
        backend.enableScissor(x, y, width, height);
    }

    public void disableScissor() {
        checkOpen();
        backend.disableScissor();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Render pass is closed");
        }
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            backend.close();
        }
    }
}
