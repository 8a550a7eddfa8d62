// Stand-in for Minecraft's LevelChunk (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;

/** A chunk of a level. */
public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos chunkPos, NoiseColumn baseColumn) {
        super(chunkPos, level, baseColumn);
    }
}
