// Stand-in for Minecraft's GlRenderPass (blaze3d OpenGL backend, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.systems.RenderPassBackend;

// A render pass issued as OpenGL calls on the render thread.
public abstract class GlRenderPass implements RenderPassBackend {
    protected GlRenderPass() {
    }
}
