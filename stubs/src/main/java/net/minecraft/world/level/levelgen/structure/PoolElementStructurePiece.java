// Stand-in for Minecraft's PoolElementStructurePiece (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructureTemplateManager structureTemplateManager;
    private final StructurePoolElement element;
    private final BlockPos position;
    private final int groundLevelDelta;
    private final Rotation rotation;
    private final LiquidSettings liquidSettings;

    public PoolElementStructurePiece(StructureTemplateManager structureTemplateManager, StructurePoolElement element,
                                     BlockPos position, int groundLevelDelta, Rotation rotation,
                                     BoundingBox boundingBox, LiquidSettings liquidSettings) {
        super(boundingBox);
        this.structureTemplateManager = structureTemplateManager;
        this.element = element;
        this.position = position;
        this.groundLevelDelta = groundLevelDelta;
        this.rotation = rotation;
        this.liquidSettings = liquidSettings;
    }

    @Override
    public void postProcess(LevelAccessor level, RandomSource random, BlockPos pivot) {
        // This stub places the whole element in one call and ignores groundLevelDelta and
        // liquidSettings, while Minecraft's piece passes the chunk's box and the liquid settings
        // so each call writes only inside that chunk.
        element.place(structureTemplateManager, level, position, pivot, rotation, random);
    }
}
