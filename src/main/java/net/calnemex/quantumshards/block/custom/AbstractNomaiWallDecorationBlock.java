package net.calnemex.quantumshards.block.custom;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import org.jspecify.annotations.Nullable;

/**
 * A flat decoration hung on the clicked side of a wall. FACING points away from the wall, so the
 * supporting block lies opposite it; the subclasses add which part of the face they cover.
 */
public abstract class AbstractNomaiWallDecorationBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    protected AbstractNomaiWallDecorationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public abstract MapCodec<? extends AbstractNomaiWallDecorationBlock> codec();

    /** The state the click itself asks for, given the default state with FACING already set. */
    protected abstract BlockState placementState(BlockState defaultState, BlockPlaceContext context, Direction wallSide);

    /** The states tried in order when the preferred one cannot stay on the wall. */
    protected abstract List<BlockState> alternatePlacementStates(BlockState defaultState, BlockPlaceContext context,
                                                                 Direction wallSide);

    /** Mirrors the subclass's own part of the state; FACING is already mirrored in state. */
    protected abstract BlockState mirrorPlacement(BlockState state, Mirror mirror, Direction originalFacing,
                                                  Direction mirroredFacing);

    /**
     * Seen from in front of the decoration, its right side is counter-clockwise from the facing:
     * for NORTH, right is WEST and left is EAST.
     */
    protected static Direction horizontalSide(Direction facing, boolean right) {
        return right ? facing.getCounterClockWise() : facing.getClockWise();
    }

    protected static boolean isRight(Direction facing, Direction side) {
        return side == horizontalSide(facing, true);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction wallSide = context.getClickedFace();
        // Floor and ceiling clicks return null, so nothing is placed: only a horizontal face gives
        // a wall to hang on.
        if (!wallSide.getAxis().isHorizontal()) {
            return null;
        }

        // The alternates are built from the preferred state, not the bare default, so they start
        // from FACING and whatever the subclass set for this click.
        BlockState preferred = placementState(defaultBlockState().setValue(FACING, wallSide), context, wallSide);
        List<BlockState> candidates = new ArrayList<>();
        candidates.add(preferred);
        candidates.addAll(alternatePlacementStates(preferred, context, wallSide));
        // The preferred state is tried first, then the alternates in list order, and the first one
        // that can survive wins. If none survives, placement returns null.
        for (BlockState candidate : candidates) {
            if (candidate.canSurvive(context.getLevel(), context.getClickedPos())) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Only a change on the supporting side, opposite FACING, can remove the decoration.
        // Changes on other sides keep the state as it is.
        return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : state;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos support = pos.relative(facing.getOpposite());
        // ONLY_FIRST leaves a non-empty shape wherever the decoration's back face sticks out past
        // the support's collision face. The decoration survives only when its back face is fully
        // covered.
        return !Shapes.joinIsNotEmpty(state.getShape(level, pos).getFaceShape(facing.getOpposite()),
                level.getBlockState(support).getCollisionShape(level, support).getFaceShape(facing), BooleanOp.ONLY_FIRST);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        Direction facing = state.getValue(FACING);
        Direction mirrored = mirror.mirror(facing);
        // FACING is mirrored first, and the subclass gets both the old and the new facing to
        // mirror its own part.
        return mirrorPlacement(state.setValue(FACING, mirrored), mirror, facing, mirrored);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
