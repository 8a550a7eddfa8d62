// Stand-in for Minecraft's ChunkGenerator (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Generates terrain. This host's generator is flat: the same column of layers, from the bottom of
 * the level upward, at every x/z.
 */
public class ChunkGenerator {
    private final List<BlockState> layers;
    private final int seaLevel;

    /** layers[0] lies at the level's minimum y, each further layer one block higher. */
    public ChunkGenerator(List<BlockState> layers, int seaLevel) {
        this.layers = List.copyOf(layers);
        this.seaLevel = seaLevel;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        return new NoiseColumn(height.getMinY(), layers.toArray(new BlockState[0]));
    }

    /**
     * The lowest y above the highest block the heightmap counts: any non-air block for
     * WORLD_SURFACE_WG, any block with a collision shape that holds no fluid for OCEAN_FLOOR_WG.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
        for (int index = layers.size() - 1; index >= 0; index--) {
            BlockState state = layers.get(index);
            boolean counts = type == Heightmap.Types.OCEAN_FLOOR_WG
                    ? state.getFluidState().isEmpty() && !state.getCollisionShape(
                            net.minecraft.world.level.EmptyBlockGetter.INSTANCE, net.minecraft.core.BlockPos.ZERO).isEmpty()
                    : !state.isAir();
            if (counts) {
                return height.getMinY() + index + 1;
            }
        }
        return height.getMinY();
    }

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height,
                                  RandomState randomState) {
        return getBaseHeight(x, z, type, height, randomState);
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height,
                                      RandomState randomState) {
        return getBaseHeight(x, z, type, height, randomState) - 1;
    }
}
