// Stand-in for Minecraft's ChunkSectionLayer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.chunk;

// The layer of a chunk mesh a block quad is drawn in.
public enum ChunkSectionLayer {
    SOLID,
    CUTOUT,
    TRANSLUCENT
}
