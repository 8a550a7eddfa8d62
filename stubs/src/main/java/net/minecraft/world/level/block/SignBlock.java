// Stand-in for Minecraft's SignBlock (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A block holding sign text in its SignBlockEntity. Subclasses create their own block entity
 * (newBlockEntity) and say how the panel is turned.
 */
public abstract class SignBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    protected SignBlock(WoodType type, BlockBehaviour.Properties properties) {
        // The wood type is ignored here; Minecraft's SignBlock keeps it for type().
        super(properties);
    }

    @Override
    protected abstract MapCodec<? extends SignBlock> codec();

    /** The yaw the text faces, in degrees. */
    public abstract float getYRotationDegrees(BlockState state);

    /** Where the middle of the sign's panel lies within the block. */
    public Vec3 getSignHitboxCenterPosition(BlockState state) {
        return new Vec3(0.5, 0.5, 0.5);
    }

    /** Lets the player edit the sign: records the editor and opens the editor screen for them. */
    public void openTextEdit(Player player, SignBlockEntity sign, boolean frontText) {
        sign.setAllowedPlayerEditor(player.getUUID());
        player.openTextEdit(sign, frontText);
    }

    /** An unwaxed sign nobody else is editing opens for editing on the side the player faces. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof SignBlockEntity sign)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (sign.isWaxed() || sign.getPlayerWhoMayEdit() != null && !sign.getPlayerWhoMayEdit().equals(player.getUUID())) {
            return InteractionResult.PASS;
        }
        openTextEdit(player, sign, sign.isFacingFrontText(player));
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Tolerates a missing WATERLOGGED property here; Minecraft reads it directly, which throws
        // when absent.
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER.defaultFluidState()
                : super.getFluidState(state);
    }
}
