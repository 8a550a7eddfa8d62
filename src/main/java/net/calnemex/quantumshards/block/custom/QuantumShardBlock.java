package net.calnemex.quantumshards.block.custom;

import com.mojang.serialization.MapCodec;

import net.calnemex.quantumshards.block.entity.ModBlockEntities;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import org.jspecify.annotations.Nullable;

/**
 * The placed shard. Its block entity holds the quantum group; removing the block (as a move does)
 * records nothing here, since losses are found by the group's presence checks.
 */
public final class QuantumShardBlock extends BaseEntityBlock {
    public static final MapCodec<QuantumShardBlock> CODEC = simpleCodec(QuantumShardBlock::new);

    public QuantumShardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static BlockBehaviour.Properties createProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_BLUE)
                .strength(1.5F, 6.0F)
                .noOcclusion();
    }

    @Override
    protected MapCodec<QuantumShardBlock> codec() {
        return CODEC;
    }

    @Override
    public QuantumShardBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new QuantumShardBlockEntity(pos, state);
    }

    /** The same ticker runs on both sides; QuantumShardBlockEntity.tick tells them apart. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // createTickerHelper gives no ticker unless the type is the shard's own block entity type.
        return createTickerHelper(type, ModBlockEntities.quantumShard(), QuantumShardBlockEntity::tick);
    }

    /**
     * A shard broken by a player drops one stack that carries the block's group.
     */
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        // On the client, or when the block entity is missing or of another type, the vanilla drops
        // apply.
        if (!(level instanceof ServerLevel) || !(blockEntity instanceof QuantumShardBlockEntity shard)) {
            super.playerDestroy(level, player, pos, state, blockEntity, tool);
            return;
        }
        // This path skips super.playerDestroy, so the loot table is not used. The only drop is
        // this single stack.
        ItemStack drop = new ItemStack(this);
        shard.saveToItem(drop);
        popResource(level, pos, drop);
    }
}
