/*
 * Builds trim plates that lie against a wall and cover one half of the block's side, chosen by
 * EDGE, for each horizontal facing. Placement picks the edge nearest the clicked point and offers
 * the other three as alternatives, while FACING and the hooks overridden here come from the parent
 * class. Shapes are built once into a table indexed by facing and edge. Mirroring re-derives LEFT
 * or RIGHT from the mirrored world side.
 */
package net.calnemex.quantumshards.block.custom;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NomaiTrimBlock extends AbstractNomaiWallDecorationBlock {
    public static final MapCodec<NomaiTrimBlock> CODEC = simpleCodec(NomaiTrimBlock::new);
    public static final EnumProperty<Edge> EDGE = EnumProperty.create("edge", Edge.class);
    /**
     * Indexed by Direction ordinal, then Edge ordinal. Only the four horizontal facings are
     * filled, and the UP and DOWN rows stay null.
     */
    private static final VoxelShape[][] SHAPES = createShapes();

    public NomaiTrimBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(EDGE, Edge.DOWN));
    }

    @Override
    public MapCodec<NomaiTrimBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockState placementState(BlockState defaultState, BlockPlaceContext context, Direction wallSide) {
        BlockPos pos = context.getClickedPos();
        Vec3 hit = context.getClickLocation();
        // Offsets of the hit point from the block centre, each in -0.5..0.5.
        double x = hit.x - pos.getX() - 0.5;
        double y = hit.y - pos.getY() - 0.5;
        double z = hit.z - pos.getZ() - 0.5;
        Direction right = horizontalSide(wallSide, true);
        // Projects the offset onto the wall's rightward axis, so a positive value means toward
        // that side.
        double horizontal = x * right.getStepX() + z * right.getStepZ();

        Edge edge;
        // The larger offset wins, and a tie goes to UP or DOWN; e.g. y = 0.3 with horizontal =
        // -0.1 gives UP, and y = 0.1 with horizontal = -0.3 gives LEFT.
        if (Math.abs(y) >= Math.abs(horizontal)) {
            edge = y >= 0 ? Edge.UP : Edge.DOWN;
        } else {
            edge = horizontal >= 0 ? Edge.RIGHT : Edge.LEFT;
        }

        return defaultState.setValue(EDGE, edge);
    }

    @Override
    protected List<BlockState> alternatePlacementStates(BlockState defaultState, BlockPlaceContext context,
                                                        Direction wallSide) {
        // Relies on the declaration order UP, RIGHT, DOWN, LEFT, so the list holds the next edge,
        // the previous one and the opposite one. From DOWN (index 2) that is LEFT, RIGHT, UP;
        // adding edges.length before subtracting keeps index 0 from going negative.
        Edge selected = defaultState.getValue(EDGE);
        Edge[] edges = Edge.values();
        int index = selected.ordinal();
        return List.of(
                defaultState.setValue(EDGE, edges[(index + 1) % edges.length]),
                defaultState.setValue(EDGE, edges[(index + edges.length - 1) % edges.length]),
                defaultState.setValue(EDGE, edges[(index + 2) % edges.length]));
    }

    /**
     * UP and DOWN survive any mirror. A side edge is turned into its world side, mirrored, and
     * classified again against the mirrored facing.
     */
    @Override
    protected BlockState mirrorPlacement(BlockState state, Mirror mirror, Direction originalFacing,
                                         Direction mirroredFacing) {
        Edge edge = state.getValue(EDGE);
        if (!edge.isHorizontal()) {
            return state;
        }

        Direction side = horizontalSide(originalFacing, edge == Edge.RIGHT);
        Direction mirroredSide = mirror.mirror(side);
        return state.setValue(EDGE, isRight(mirroredFacing, mirroredSide) ? Edge.RIGHT : Edge.LEFT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(FACING).ordinal()][state.getValue(EDGE).ordinal()];
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(EDGE);
    }

    private static VoxelShape[][] createShapes() {
        VoxelShape[][] shapes = new VoxelShape[Direction.values().length][Edge.values().length];
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            for (Edge edge : Edge.values()) {
                shapes[facing.ordinal()][edge.ordinal()] = createShape(facing, edge);
            }
        }

        return shapes;
    }

    private static VoxelShape createShape(Direction facing, Edge edge) {
        // UP covers the top half (8 to 16) and DOWN the bottom half, while LEFT or RIGHT take the
        // full height but half the width.
        double minY = edge == Edge.UP ? 8.0 : 0.0;
        double maxY = edge == Edge.DOWN ? 8.0 : 16.0;
        boolean verticalEdge = edge == Edge.UP || edge == Edge.DOWN;

        if (facing.getAxis() == Direction.Axis.Z) {
            // Chooses which half along X a side edge covers; e.g. facing NORTH with LEFT gives
            // highX, so x runs 8 to 16 and the box is (8, 0, 15) to (16, 16, 16).
            boolean highX = (edge == Edge.LEFT) == (facing == Direction.NORTH);
            double minX = !verticalEdge && highX ? 8.0 : 0.0;
            double maxX = !verticalEdge && !highX ? 8.0 : 16.0;
            // The plate is one pixel thick on the side opposite the facing, e.g. z 15 to 16 for
            // NORTH.
            return facing == Direction.NORTH
                    ? box(minX, minY, 15.0, maxX, maxY, 16.0)
                    : box(minX, minY, 0.0, maxX, maxY, 1.0);
        }

        // Makes the same choice along Z for east and west facings; e.g. facing EAST with LEFT
        // gives z 8 to 16.
        boolean highZ = (edge == Edge.LEFT) == (facing == Direction.EAST);
        double minZ = !verticalEdge && highZ ? 8.0 : 0.0;
        double maxZ = !verticalEdge && !highZ ? 8.0 : 16.0;
        return facing == Direction.EAST
                ? box(0.0, minY, minZ, 1.0, maxY, maxZ)
                : box(15.0, minY, minZ, 16.0, maxY, maxZ);
    }

    /**
     * Ordinals index SHAPES and drive alternatePlacementStates, so reordering the constants
     * changes both. The serialized names are the block-state values.
     */
    public enum Edge implements StringRepresentable {
        UP("up"),
        RIGHT("right"),
        DOWN("down"),
        LEFT("left");

        private final String name;

        Edge(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }

        public boolean isHorizontal() {
            return this == LEFT || this == RIGHT;
        }
    }
}
