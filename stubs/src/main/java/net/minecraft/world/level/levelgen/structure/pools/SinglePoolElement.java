// Stand-in for Minecraft's SinglePoolElement (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

// One template, placed with the element's processor list.
public class SinglePoolElement extends StructurePoolElement {
    private final Identifier template;
    private final Holder<StructureProcessorList> processors;

    protected SinglePoolElement(Identifier template, Holder<StructureProcessorList> processors,
                                StructureTemplatePool.Projection projection) {
        super(projection);
        this.template = template;
        this.processors = processors;
    }

    @Override
    public BoundingBox getBoundingBox(StructureTemplateManager manager, BlockPos position, Rotation rotation) {
        return manager.getOrCreate(template)
                .getBoundingBox(new StructurePlaceSettings().setRotation(rotation), position);
    }

    @Override
    public boolean place(StructureTemplateManager manager, LevelAccessor level, BlockPos position,
                         BlockPos pivot, Rotation rotation, RandomSource random) {
        // These settings carry only the rotation and the element's processors, while Minecraft's
        // also add a structure-block ignore processor and a jigsaw replacement processor and clip
        // placement to the chunk's box.
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);
        processors.value().list().forEach(settings::addProcessor);
        return manager.getOrCreate(template).placeInWorld(level, position, pivot, settings, random, Block.UPDATE_CLIENTS);
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}
