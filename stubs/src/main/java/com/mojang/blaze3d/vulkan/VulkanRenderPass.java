// Stand-in for Minecraft's VulkanRenderPass (blaze3d Vulkan backend, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.systems.RenderPassBackend;

import org.lwjgl.vulkan.VkCommandBuffer;

// A render pass recorded into a Vulkan command buffer.
public abstract class VulkanRenderPass implements RenderPassBackend {
    private final VkCommandBuffer commandBuffer;

    protected VulkanRenderPass(VkCommandBuffer commandBuffer) {
        this.commandBuffer = commandBuffer;
    }

    @Override
    public String toString() {
        return "VulkanRenderPass[" + commandBuffer + "]";
    }
}
