// Stand-in for Minecraft's StructurePoolElement (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class StructurePoolElement {
    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    public static Function<StructureTemplatePool.Projection, SinglePoolElement> single(
            String id, Holder<StructureProcessorList> processors) {
        return projection -> new SinglePoolElement(Identifier.parse(id), processors, projection);
    }

    public abstract BoundingBox getBoundingBox(StructureTemplateManager manager, BlockPos position, Rotation rotation);

    public abstract boolean place(StructureTemplateManager manager, LevelAccessor level, BlockPos position,
                                  BlockPos pivot, Rotation rotation, RandomSource random);
}
