/*
 * A flat wall decoration that covers one quarter of a block face, chosen by a facing direction and
 * a corner property. On placement the hit point decides the corner: its height picks top or
 * bottom, and its offset along the facing's right-hand side picks right or left. placementState,
 * alternatePlacementStates and mirrorPlacement override hooks of AbstractNomaiWallDecorationBlock,
 * which also supplies FACING and horizontalSide. Shapes are built once into a table indexed by
 * facing and corner ordinals.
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

public final class NomaiSpiralBlock extends AbstractNomaiWallDecorationBlock {
    public static final MapCodec<NomaiSpiralBlock> CODEC = simpleCodec(NomaiSpiralBlock::new);
    public static final EnumProperty<Corner> CORNER = EnumProperty.create("corner", Corner.class);

    /**
     * Built at class load; only rows for horizontal facings are filled, and rows for UP and DOWN
     * stay null.
     */
    private static final VoxelShape[][] SHAPES = createShapes();

    public NomaiSpiralBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(CORNER, Corner.BOTTOM_LEFT));
    }

    @Override
    public MapCodec<NomaiSpiralBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockState placementState(BlockState state, BlockPlaceContext context, Direction facing) {
        BlockPos pos = context.getClickedPos();
        Vec3 location = context.getClickLocation();
        // x and z are the click offsets from the block centre, each roughly in -0.5..0.5.
        double x = location.x - pos.getX() - 0.5;
        double z = location.z - pos.getZ() - 0.5;
        Direction right = horizontalSide(facing, true);
        // Dot product of the offset with the right-hand step: with right stepping (1, 0) and an x
        // offset of 0.2 the result is 0.2, so a right corner is chosen; a click exactly at the
        // centre also counts as right.
        boolean rightSide = x * right.getStepX() + z * right.getStepZ() >= 0.0;
        // A click exactly at half height counts as top.
        boolean topSide = location.y - pos.getY() >= 0.5;
        return state.setValue(CORNER, Corner.of(topSide, rightSide));
    }

    @Override
    protected List<BlockState> alternatePlacementStates(BlockState state, BlockPlaceContext context, Direction facing) {
        Corner corner = state.getValue(CORNER);
        // Corners in clockwise order, so neighbours in the array are adjacent corners
        Corner[] corners = {Corner.BOTTOM_LEFT, Corner.BOTTOM_RIGHT, Corner.TOP_RIGHT, Corner.TOP_LEFT};
        // Always terminates because the array holds all four Corner values.
        int index = 0;
        while (corners[index] != corner) {
            index++;
        }
        // Offers the next clockwise corner, the previous one, then the opposite: from BOTTOM_LEFT
        // (index 0) that is index 1 BOTTOM_RIGHT, (0+4-1)%4 = 3 TOP_LEFT, and index 2 TOP_RIGHT.
        return List.of(
                state.setValue(CORNER, corners[(index + 1) % corners.length]),
                state.setValue(CORNER, corners[(index + corners.length - 1) % corners.length]),
                state.setValue(CORNER, corners[(index + 2) % corners.length])
        );
    }

    @Override
    protected BlockState mirrorPlacement(BlockState state, Mirror mirror, Direction facing, Direction mirrored) {
        // Turns left/right into an absolute side, mirrors that side, then re-derives left/right
        // against the mirrored facing; top/bottom is kept unchanged.
        Corner corner = state.getValue(CORNER);
        Direction side = horizontalSide(facing, corner.isRight());
        Direction mirroredSide = mirror.mirror(side);
        return state.setValue(CORNER, corner.withRight(isRight(mirrored, mirroredSide)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Uses the same ordinals that createShapes used to fill the table.
        return SHAPES[state.getValue(FACING).ordinal()][state.getValue(CORNER).ordinal()];
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps the parent's properties, including the FACING the constructor
        // sets, alongside CORNER.
        super.createBlockStateDefinition(builder);
        builder.add(CORNER);
    }

    private static VoxelShape[][] createShapes() {
        // Sized for every Direction so facing ordinals index it directly.
        VoxelShape[][] shapes = new VoxelShape[Direction.values().length][Corner.values().length];
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            for (Corner corner : Corner.values()) {
                shapes[facing.ordinal()][corner.ordinal()] = createShape(facing, corner);
            }
        }
        return shapes;
    }

    private static VoxelShape createShape(Direction facing, Corner corner) {
        // Each shape is an 8 by 8 pixel quarter, one pixel deep; top corners span y 8..16 and
        // bottom ones 0..8.
        double minY = corner.isTop() ? 8.0 : 0.0;
        double maxY = corner.isTop() ? 16.0 : 8.0;
        if (facing.getAxis() == Direction.Axis.Z) {
            // Right means positive x only when facing SOUTH: NORTH with TOP_RIGHT gives true ==
            // false, so positiveX is false and x spans 0..8.
            boolean positiveX = corner.isRight() == (facing == Direction.SOUTH);
            double minX = positiveX ? 8.0 : 0.0;
            double maxX = positiveX ? 16.0 : 8.0;
            // North-facing quarters sit at z 15..16, south-facing ones at z 0..1.
            return facing == Direction.NORTH
                    ? box(minX, minY, 15.0, maxX, maxY, 16.0)
                    : box(minX, minY, 0.0, maxX, maxY, 1.0);
        }

        // Right means positive z only when facing WEST; for EAST it means negative z.
        boolean positiveZ = corner.isRight() == (facing == Direction.WEST);
        double minZ = positiveZ ? 8.0 : 0.0;
        double maxZ = positiveZ ? 16.0 : 8.0;
        // East-facing quarters sit at x 0..1, west-facing ones at x 15..16.
        return facing == Direction.EAST
                ? box(0.0, minY, minZ, 1.0, maxY, maxZ)
                : box(15.0, minY, minZ, 16.0, maxY, maxZ);
    }

    /**
     * Serialized names become the values of the "corner" block state property.
     */
    public enum Corner implements StringRepresentable {
        BOTTOM_LEFT("bottom_left", false, false),
        BOTTOM_RIGHT("bottom_right", false, true),
        TOP_LEFT("top_left", true, false),
        TOP_RIGHT("top_right", true, true);

        private final String name;
        private final boolean top;
        private final boolean right;

        Corner(String name, boolean top, boolean right) {
            this.name = name;
            this.top = top;
            this.right = right;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public boolean isTop() {
            return top;
        }

        public boolean isRight() {
            return right;
        }

        /**
         * Keeps the top/bottom half and replaces only the side.
         */
        public Corner withRight(boolean newRight) {
            return of(top, newRight);
        }

        /**
         * Maps the two flags onto exactly one of the four constants.
         */
        public static Corner of(boolean top, boolean right) {
            if (top) {
                return right ? TOP_RIGHT : TOP_LEFT;
            }
            return right ? BOTTOM_RIGHT : BOTTOM_LEFT;
        }
    }
}
