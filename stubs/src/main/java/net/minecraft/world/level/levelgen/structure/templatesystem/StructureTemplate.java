// Stand-in for Minecraft's StructureTemplate (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * A box of blocks in template-local coordinates (0,0,0 to size-1), each with its state and optional
 * block entity tag. Placing it transforms every position (mirror, then rotation about the settings'
 * pivot, then the placement origin) and runs the settings' processors on each block in order.
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    // Replaces the template's contents; positions are template-local and must lie inside the size.
    public synchronized void setBlocks(Vec3i size, List<StructureBlockInfo> blocks) {
        for (StructureBlockInfo info : blocks) {
            BlockPos pos = info.pos();
            if (pos.getX() < 0 || pos.getY() < 0 || pos.getZ() < 0
                    || pos.getX() >= size.getX() || pos.getY() >= size.getY() || pos.getZ() >= size.getZ()) {
                throw new IllegalArgumentException("Block " + pos + " lies outside a template of size " + size);
            }
        }
        this.size = size;
        this.blocks.clear();
        this.blocks.addAll(blocks);
    }

    // Infos of the given block; positions are transformed and offset by pos when relativePosition is
    // true, and left template-local otherwise.
    public synchronized List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block,
                                                              boolean relativePosition) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (!info.state().is(block)) {
                continue;
            }
            BlockPos position = relativePosition ? calculateRelativePosition(settings, info.pos()).offset(pos) : info.pos();
            found.add(new StructureBlockInfo(position, info.state(), info.nbt()));
        }
        return found;
    }

    public synchronized BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos far = new BlockPos(Math.max(size.getX() - 1, 0), Math.max(size.getY() - 1, 0),
                Math.max(size.getZ() - 1, 0));
        return BoundingBox.fromCorners(calculateRelativePosition(settings, BlockPos.ZERO).offset(pos),
                calculateRelativePosition(settings, far).offset(pos));
    }

    /**
     * Places the template with its local origin transformed onto pos. Each block goes through the
     * settings' processors (a null result drops it), then its state is mirrored and rotated and set
     * in the level; a block entity tag is loaded into the block entity created there.
     */
    public boolean placeInWorld(LevelAccessor level, BlockPos pos, BlockPos referencePos, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        List<StructureBlockInfo> source;
        synchronized (this) {
            source = List.copyOf(blocks);
        }
        if (source.isEmpty()) {
            return false;
        }
        // Nothing clips blocks to a box here, unlike Minecraft, which skips blocks outside the
        // settings' box.
        for (StructureBlockInfo original : source) {
            StructureBlockInfo info = new StructureBlockInfo(
                    calculateRelativePosition(settings, original.pos()).offset(pos), original.state(), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                info = processor.processBlock(level, pos, referencePos, original.pos(), info, settings);
                if (info == null) {
                    break;
                }
            }
            if (info == null) {
                continue;
            }
            BlockState state = info.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            // Waterlogging, shape updates and template entities are skipped here; Minecraft's
            // placement handles all three.
            level.setBlock(info.pos(), state, flags);
            if (info.nbt() != null) {
                // Generation writes into chunks that need not be loaded yet, so a Level's block entity is
                // taken from the chunk's storage.
                BlockEntity blockEntity = level instanceof Level world
                        ? world.getChunkAt(info.pos()).getBlockEntity(info.pos())
                        : level.getBlockEntity(info.pos());
                if (blockEntity != null) {
                    blockEntity.loadWithComponents(TagValueInput.create(
                            ProblemReporter.DISCARDING, level.registryAccess(), info.nbt()));
                    blockEntity.setChanged();
                }
            }
        }
        return true;
    }

    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
    }

    // Mirrors across the template's own axes, then turns about the pivot (clockwise as seen from above).
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> {
            }
        }
        int px = pivot.getX();
        int pz = pivot.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            default -> new BlockPos(x, y, z);
        };
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
