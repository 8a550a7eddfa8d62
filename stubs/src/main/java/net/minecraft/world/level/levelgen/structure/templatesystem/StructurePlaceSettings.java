// Stand-in for Minecraft's StructurePlaceSettings (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    /**
     * Mirror and pivot stay fixed here, while Minecraft's StructurePlaceSettings has setMirror and
     * setRotationPivot to change them.
     */
    private final Mirror mirror = Mirror.NONE;
    private final BlockPos rotationPivot = BlockPos.ZERO;
    private Rotation rotation = Rotation.NONE;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings addProcessor(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public Mirror getMirror() {
        return mirror;
    }

    public BlockPos getRotationPivot() {
        return rotationPivot;
    }

    public List<StructureProcessor> getProcessors() {
        return processors;
    }
}
