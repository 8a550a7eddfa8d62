// Stand-in for Minecraft's ChunkAccess (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The blocks and block entities of one 16x16 column. Positions never set read from the generated
 * base column (the same for every x/z of the chunk), air when there is none.
 */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor heightAccessor;
    private final NoiseColumn baseColumn;
    private final Map<Long, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor, NoiseColumn baseColumn) {
        this.chunkPos = chunkPos;
        this.heightAccessor = heightAccessor;
        this.baseColumn = baseColumn;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinY() {
        return heightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return heightAccessor.getHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = states.get(pos.asLong());
        if (state != null) {
            return state;
        }
        // Unset positions fall back to one shared column here; a Minecraft chunk stores every
        // block itself.
        return baseColumn == null ? Blocks.AIR.defaultBlockState() : baseColumn.getBlock(pos.getY());
    }

    /** Stores the state and returns the previous one, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockState previous = getBlockState(pos);
        if (previous == state || isOutsideBuildHeight(pos.getY())) {
            return null;
        }
        states.put(pos.asLong(), state);
        markUnsaved();
        return previous;
    }

    /** The states set in this chunk over its generated base column, by packed position (for saving). */
    public Map<Long, BlockState> setStates() {
        return Collections.unmodifiableMap(states);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The block entities of this chunk by position (a read-only view). */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        // Stored whatever block stands there, unlike Minecraft's LevelChunk, which refuses one its
        // block cannot hold.
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
        markUnsaved();
    }

    public BlockEntity removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            markUnsaved();
        }
        return removed;
    }

    public void markUnsaved() {
        unsaved = true;
    }
}
