// Stand-in for Minecraft's BlockEntity (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Extra data and behaviour kept for one block position. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
        if (!type.isValid(blockState)) {
            throw new IllegalStateException("Invalid block entity " + getClass().getSimpleName() + " state at " + pos
                    + ", got " + blockState);
        }
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** Called just before the level removes this block entity because its block was replaced. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    /** Marks the data as changed so the chunk gets saved. */
    public void setChanged() {
        if (level != null) {
            // Minecraft also updates neighbours' comparator output here; this stub only reports
            // the change to the level.
            level.blockEntityChanged(worldPosition);
        }
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Reads the block entity's own data (as written by saveAdditional). */
    public final void loadWithComponents(ValueInput input) {
        // Minecraft's version also applies the saved data components; this stub reads only the
        // block entity's own data.
        loadAdditional(input);
    }

    public final void loadCustomOnly(ValueInput input) {
        loadAdditional(input);
    }

    /** The block entity's own data as a tag, without its id or position. */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(output);
        return output.buildResult();
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /** The packet that sends this block entity's data to clients, or null to send none. */
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** The data sent to a client that starts tracking the chunk. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + worldPosition;
    }
}
