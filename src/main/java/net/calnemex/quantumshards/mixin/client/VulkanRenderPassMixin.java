/*
 * Records occlusion queries into this Vulkan render pass's command buffer, using the query pool
 * handle of a VulkanOcclusionQueryPool. They take effect only when the buffer is submitted. Each
 * begin must be matched by an end with the same index in the same pass.
 */
package net.calnemex.quantumshards.mixin.client;

import com.mojang.blaze3d.vulkan.VulkanRenderPass;

import net.calnemex.quantumshards.client.gpu.OcclusionQueryPass;
import net.calnemex.quantumshards.client.gpu.OcclusionQueryPool;
import net.calnemex.quantumshards.client.gpu.VulkanOcclusionQueryPool;

import org.lwjgl.vulkan.VK12;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(VulkanRenderPass.class)
public abstract class VulkanRenderPassMixin implements OcclusionQueryPass {
    @Shadow
    @Final
    private VkCommandBuffer commandBuffer;

    @Override
    public void quantumShards$beginOcclusionQuery(OcclusionQueryPool pool, int index) {
        // Flags of 0 leave the precise bit unset, so Vulkan only guarantees a nonzero result when
        // samples pass, not an exact count.
        VK12.vkCmdBeginQuery(commandBuffer, ((VulkanOcclusionQueryPool) pool).handle(), index, 0);
    }

    @Override
    public void quantumShards$endOcclusionQuery(OcclusionQueryPool pool, int index) {
        VK12.vkCmdEndQuery(commandBuffer, ((VulkanOcclusionQueryPool) pool).handle(), index);
    }
}
