/*
 * Picks the occlusion query pool that matches the active graphics backend. The device's backend is
 * reached through a mixin accessor; a VulkanDevice gets a Vulkan pool, and any other backend gets
 * an OpenGL pool.
 */
package net.calnemex.quantumshards.client.gpu;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.GpuDeviceBackend;
import com.mojang.blaze3d.vulkan.VulkanDevice;

import net.calnemex.quantumshards.mixin.client.GpuDeviceAccessor;

public final class OcclusionQueries {
    private OcclusionQueries() {
    }

    public static OcclusionQueryPool create(GpuDevice device, int capacity) {
        GpuDeviceBackend backend = ((GpuDeviceAccessor) device).quantumShards$getBackend();
        // The cast to Object lets this instanceof compile whatever the relation between the
        // declared backend type and VulkanDevice.
        return (Object) backend instanceof VulkanDevice vulkanDevice
                ? new VulkanOcclusionQueryPool(vulkanDevice, capacity)
                : new OpenGlOcclusionQueryPool(capacity);
    }
}
