// Stand-in for Minecraft's StructureProcessor (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public interface StructureProcessor {
    /**
     * targetPosition is the placement origin, referencePos the placement's reference (pivot) position,
     * templateRelativePos the block's position inside the template, and info the block as it will be
     * placed (world position, current state and block entity tag). Returning null drops the block.
     */
    default StructureTemplate.StructureBlockInfo processBlock(LevelReader level,
                                                              BlockPos targetPosition,
                                                              BlockPos referencePos,
                                                              BlockPos templateRelativePos,
                                                              StructureTemplate.StructureBlockInfo info,
                                                              StructurePlaceSettings settings) {
        return info;
    }

    MapCodec<? extends StructureProcessor> codec();
}
