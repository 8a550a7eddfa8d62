// Stand-in for Minecraft's VulkanCommandEncoder (blaze3d Vulkan backend, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.systems.CommandEncoder;

import java.util.List;

// Records into a Vulkan command buffer; objects queued for destruction are freed when the frame ends.
public abstract class VulkanCommandEncoder implements CommandEncoder {
    private final List<Destroyable> destroyQueue;

    protected VulkanCommandEncoder(List<Destroyable> destroyQueue) {
        this.destroyQueue = destroyQueue;
    }

    public void queueForDestroy(Destroyable destroyable) {
        synchronized (destroyQueue) {
            destroyQueue.add(destroyable);
        }
    }
}
