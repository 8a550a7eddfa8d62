/*
 * Implements the query pool on Vulkan as one VkQueryPool of occlusion queries sized to the
 * capacity. reset clears the first queryCount queries from the host. tryRead copies their results,
 * together with availability words, into a stack buffer and turns them into visibility bits. close
 * hands the pool to the device's command encoder for queued destruction, and destroy() performs
 * the vkDestroyQueryPool. After close, every count check throws.
 */
package net.calnemex.quantumshards.client.gpu;

import com.mojang.blaze3d.vulkan.Destroyable;
import com.mojang.blaze3d.vulkan.VulkanDevice;
import com.mojang.blaze3d.vulkan.VulkanUtils;

import java.nio.LongBuffer;
import java.util.BitSet;
import java.util.Optional;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK12;
import org.lwjgl.vulkan.VkQueryPoolCreateInfo;

public final class VulkanOcclusionQueryPool implements OcclusionQueryPool, Destroyable {
    // Each query yields a 64-bit result followed by a 64-bit availability value.
    private static final int RESULT_FLAGS =
            VK12.VK_QUERY_RESULT_64_BIT | VK12.VK_QUERY_RESULT_WITH_AVAILABILITY_BIT;

    private final VulkanDevice device;
    private final int capacity;
    private final long handle;

    private boolean closed;

    public VulkanOcclusionQueryPool(VulkanDevice device, int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException("Occlusion query capacity must be positive");
        }
        this.device = device;
        this.capacity = capacity;
        // The create-info and the out-pointer live on the MemoryStack and are released when the
        // try block exits, after the handle has been copied into the field.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkQueryPoolCreateInfo createInfo = VkQueryPoolCreateInfo.calloc(stack)
                    .sType$Default()
                    .queryType(VK12.VK_QUERY_TYPE_OCCLUSION)
                    .queryCount(capacity);
            LongBuffer pointer = stack.callocLong(1);
            VulkanUtils.crashIfFailure(
                    device,
                    VK12.vkCreateQueryPool(device.vkDevice(), createInfo, null, pointer),
                    "Cannot create quantum shard occlusion query pool");
            this.handle = pointer.get(0);
        }
    }

    @Override
    public int capacity() {
        return this.capacity;
    }

    public long handle() {
        return this.handle;
    }

    @Override
    public void reset(int queryCount) {
        this.checkCount(queryCount);
        // Host-side reset of queries 0 to queryCount-1; a count of zero resets nothing.
        VK12.vkResetQueryPool(this.device.vkDevice(), this.handle, 0, queryCount);
    }

    @Override
    public Optional<BitSet> tryRead(int queryCount) {
        this.checkCount(queryCount);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Two longs per query match the 16-byte stride and RESULT_FLAGS. For query 3, the
            // result is at index 6 and its availability word at index 7.
            LongBuffer values = stack.callocLong(queryCount * 2);
            VulkanUtils.crashIfFailure(
                    this.device,
                    VK12.vkGetQueryPoolResults(this.device.vkDevice(), this.handle, 0, queryCount, values, 16L, RESULT_FLAGS),
                    "Cannot read quantum shard occlusion queries");

            BitSet visible = new BitSet(queryCount);
            for (int query = 0; query < queryCount; query++) {
                // If any queried slot still has a zero availability word, the whole read returns
                // empty, so callers get either every result or none.
                if (values.get(query * 2 + 1) == 0L) {
                    return Optional.empty();
                }
                if (values.get(query * 2) != 0L) {
                    visible.set(query);
                }
            }
            return Optional.of(visible);
        }
    }

    @Override
    public void close() {
        if (!this.closed) {
            this.closed = true;
            // Destruction is queued on a command encoder instead of calling destroy() directly.
            // The closed flag keeps the pool from being queued twice.
            this.device.createCommandEncoder().queueForDestroy(this);
        }
    }

    @Override
    public void destroy() {
        VK12.vkDestroyQueryPool(this.device.vkDevice(), this.handle, null);
    }

    private void checkCount(int queryCount) {
        if (this.closed || queryCount < 0 || queryCount > this.capacity) {
            throw new IllegalArgumentException("Invalid Vulkan occlusion query count: " + queryCount);
        }
    }
}
