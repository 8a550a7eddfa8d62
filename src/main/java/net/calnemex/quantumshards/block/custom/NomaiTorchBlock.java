/*
 * A floor torch whose only state is a turn in ROTATION. Placement, rotation and mirroring all map
 * that turn within one 16-step ring, so a torch placed at one yaw keeps a matching turn after a
 * structure is rotated or mirrored.
 */
package net.calnemex.quantumshards.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.RotationSegment;

/**
 * The floor torch. ROTATION holds one of 16 turns, taken from the placing player's facing, and the
 * client model turns the torch head by it.
 */
public final class NomaiTorchBlock extends TorchBlock {
    /**
     * The range 0 to 15 matches RotationSegment's sixteen segments and the 16 passed to rotate and
     * mirror below, so all three must agree.
     */
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 15);

    public NomaiTorchBlock(BlockBehaviour.Properties properties) {
        // The FLAME particle handed to TorchBlock is never spawned, because animateTick is
        // overridden with an empty body.
        super(ParticleTypes.FLAME, properties);
        // Turn 0 is only the default; getStateForPlacement always overwrites it.
        this.registerDefaultState(this.stateDefinition.any().setValue(ROTATION, 0));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // convertToSegment maps the player's yaw to one of 16 segments of 22.5 degrees each,
        // wrapping into 0 to 15; for example, a yaw of 90 gives segment 4.
        return this.defaultBlockState().setValue(ROTATION, RotationSegment.convertToSegment(context.getRotation()));
    }

    /**
     * Left empty like NomaiWallTorchBlock, so this torch never emits flame or smoke particles.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // With 16 positions, each quarter turn adds 4 modulo 16, so CLOCKWISE_90 moves turn 3 to 7
        // and turn 14 to 2.
        return state.setValue(ROTATION, rotation.rotate(state.getValue(ROTATION), 16));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // LEFT_RIGHT maps a turn r to (16 - r) mod 16, so 3 becomes 13; FRONT_BACK maps it to (8 -
        // r) mod 16.
        return state.setValue(ROTATION, mirror.mirror(state.getValue(ROTATION), 16));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // ROTATION is the only property this block adds.
        builder.add(ROTATION);
    }
}
