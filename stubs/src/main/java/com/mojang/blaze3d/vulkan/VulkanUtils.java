// Stand-in for Minecraft's VulkanUtils (blaze3d Vulkan backend, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.vulkan;

import org.lwjgl.vulkan.VK10;

public final class VulkanUtils {
    private VulkanUtils() {
    }

    // Any result other than VK_SUCCESS is fatal.
    public static void crashIfFailure(VulkanDevice device, int result, String message) {
        if (result != VK10.VK_SUCCESS) {
            throw new IllegalStateException(message + " (VkResult " + result + " on " + device + ")");
        }
    }
}
