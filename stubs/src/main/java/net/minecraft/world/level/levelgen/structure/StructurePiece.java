// Stand-in for Minecraft's StructurePiece (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

public abstract class StructurePiece {
    protected final BoundingBox boundingBox;

    protected StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    // Places this piece's blocks into the level.
    public abstract void postProcess(LevelAccessor level, RandomSource random, BlockPos pivot);
}
