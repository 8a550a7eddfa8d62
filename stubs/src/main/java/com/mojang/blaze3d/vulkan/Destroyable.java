// Stand-in for Minecraft's Destroyable (blaze3d Vulkan backend, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.vulkan;

// A Vulkan object freed once the frames that may still use it have finished.
public interface Destroyable {
    void destroy();
}
