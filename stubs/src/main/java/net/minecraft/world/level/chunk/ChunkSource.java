// Stand-in for Minecraft's ChunkSource (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.chunk;

/** Knows which chunks of a level are loaded. */
public abstract class ChunkSource {
    /** The chunk when it is loaded, otherwise null (never loads it). */
    public abstract LevelChunk getChunkNow(int chunkX, int chunkZ);

    public boolean hasChunk(int chunkX, int chunkZ) {
        return getChunkNow(chunkX, chunkZ) != null;
    }
}
