// Stand-in for Minecraft's VulkanDevice (blaze3d Vulkan backend, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.systems.GpuDeviceBackend;

import org.lwjgl.vulkan.VkDevice;

// The Vulkan device backend; only a client with a Vulkan context has one.
public abstract class VulkanDevice implements GpuDeviceBackend {
    private final VkDevice vkDevice;

    protected VulkanDevice(VkDevice vkDevice) {
        this.vkDevice = vkDevice;
    }

    public VkDevice vkDevice() {
        return vkDevice;
    }

    @Override
    public abstract VulkanCommandEncoder createCommandEncoder();
}
