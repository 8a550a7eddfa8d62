/*
 * Places thin inscription panels on the floor or on any wall, as sign blocks whose text is edited
 * only with the staff. The block state stores the face the panel sits on and a quarter-turn
 * ROTATION within that face. It also holds UP, LEFT and RIGHT flags that record which same-face
 * neighbours have their bottom edge toward this panel. planeDirection turns a face and rotation
 * into world directions, and placement, connection checks, rotate and mirror all go through it or
 * its inverse rotationFor. Placement orients a new panel from its neighbours, and neighbour
 * updates refresh the three flags or drop the panel once its support stops being sturdy.
 */
package net.calnemex.quantumshards.block.custom;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.Optional;

import net.calnemex.quantumshards.block.entity.ModBlockEntities;
import net.calnemex.quantumshards.block.entity.NomaiTextBlockEntity;
import net.calnemex.quantumshards.item.NomaiStaffItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.PlainSignBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class NomaiTextBlock extends SignBlock implements PlainSignBlock {
    public static final MapCodec<NomaiTextBlock> CODEC = simpleCodec(NomaiTextBlock::new);
    /**
     * DOWN is excluded, so a panel cannot hang from a ceiling; getStateForPlacement also refuses a
     * click on a block's underside.
     */
    public static final EnumProperty<Direction> FACE = EnumProperty.create("face", Direction.class,
            direction -> direction != Direction.DOWN);
    /**
     * Quarter-turn index within the face's plane; planeDirection maps it to the panel's up
     * direction, e.g. on a wall 0 is world UP and 2 is DOWN.
     */
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 3);
    /**
     * Each flag is true when the neighbouring panel on that side, in this panel's own
     * up/left/right frame, shares its face and has its bottom edge toward this one; see
     * connections.
     */
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");

    /**
     * Each plate is one pixel thick against the supporting block, which sits opposite FACE: a
     * NORTH panel rests on the block to its south, so it fills z 15 to 16. UP has no entry because
     * floor panels use FLOOR_SHAPE instead.
     */
    private static final Map<Direction, VoxelShape> WALL_SHAPES = Map.of(
            Direction.NORTH, Block.box(0.0, 0.0, 15.0, 16.0, 16.0, 16.0),
            Direction.EAST, Block.box(0.0, 0.0, 0.0, 1.0, 16.0, 16.0),
            Direction.SOUTH, Block.box(0.0, 0.0, 0.0, 16.0, 16.0, 1.0),
            Direction.WEST, Block.box(15.0, 0.0, 0.0, 16.0, 16.0, 16.0));
    private static final VoxelShape FLOOR_SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

    public NomaiTextBlock(BlockBehaviour.Properties properties) {
        super(WoodType.OAK, properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACE, Direction.NORTH)
                .setValue(ROTATION, 0)
                .setValue(UP, false)
                .setValue(LEFT, false)
                .setValue(RIGHT, false));
    }

    @Override
    protected MapCodec<? extends SignBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        if (face == Direction.DOWN) {
            return null;
        }

        BlockState state = this.defaultBlockState().setValue(FACE, face);
        // A panel placed beside a same-face panel turns its bottom edge toward it. Otherwise a
        // floor panel's up follows the direction the player faces, and a wall panel keeps rotation
        // 0, with up being world UP.
        int rotation = bottomTowardNeighborRotation(context, face)
                .orElseGet(() -> face == Direction.UP ? rotationFor(face, context.getHorizontalDirection()) : 0);
        state = state.setValue(ROTATION, rotation);
        // Returning null cancels the placement when the block behind the clicked face cannot hold
        // the panel.
        return state.canSurvive(context.getLevel(), context.getClickedPos())
                ? connections(state, context.getLevel(), context.getClickedPos())
                : null;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighborPos,
                                     BlockState neighborState, RandomSource random) {
        // Only a change on the supporting side can remove the panel. Any other neighbour change
        // just refreshes the flags, because a panel added or removed beside this one may flip UP,
        // LEFT or RIGHT.
        if (direction == state.getValue(FACE).getOpposite() && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }

        return connections(state, level, pos);
    }

    /**
     * The block behind the panel, opposite FACE, must present a sturdy face toward it; e.g. a wall
     * panel with FACE EAST needs the block to its west to be sturdy on its east side.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction face = state.getValue(FACE);
        BlockPos support = pos.relative(face.getOpposite());
        return level.getBlockState(support).isFaceSturdy(level, support, face);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction face = state.getValue(FACE);
        return face == Direction.UP ? FLOOR_SHAPE : WALL_SHAPES.get(face);
    }

    @Override
    public NomaiTextBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NomaiTextBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the staff opens the editor, and useWithoutItem passes, so bare-handed clicks never
        // edit the text. An editable panel opens only for a player who may build, while no other
        // player is editing it; a read-only panel only shows its text, so it opens for anyone. The
        // client returns early and only the server opens the edit screen.
        if (stack.getItem() instanceof NomaiStaffItem && level.getBlockEntity(pos) instanceof SignBlockEntity sign
                && (sign instanceof NomaiTextBlockEntity text && text.isReadOnly() || player.getAbilities().mayBuild
                        && (sign.getPlayerWhoMayEdit() == null || sign.getPlayerWhoMayEdit().equals(player.getUUID())))) {
            player.startUsingItem(hand);
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }

            // The boolean asks the sign editor for the front text.
            this.openTextEdit(player, sign, true);
            return InteractionResult.SUCCESS_SERVER;
        }

        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /**
     * createTickerHelper yields a ticker only when the requested type is the panel's own block
     * entity type, and that ticker runs the standard sign tick.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        return createTickerHelper(type, ModBlockEntities.nomaiText(),
                (tickLevel, pos, tickState, blockEntity) -> SignBlockEntity.tick(tickLevel, pos, tickState, blockEntity));
    }

    /**
     * Floor panels always have a horizontal up and turn with it. Wall panels whose up points
     * sideways (rotation 1 or 3) turn toward that side, while those with up UP or DOWN take the
     * yaw of the face they show.
     */
    @Override
    public float getYRotationDegrees(BlockState state) {
        Direction up = upDirection(state);
        return up.getAxis().isHorizontal() ? up.toYRot() : state.getValue(FACE).toYRot();
    }

    /**
     * getShape reads only the state, so a null level and the origin still give the panel's own
     * box; for a floor panel the centre is (0.5, 0.03125, 0.5).
     */
    @Override
    public Vec3 getSignHitboxCenterPosition(BlockState state) {
        return getShape(state, null, BlockPos.ZERO, CollisionContext.empty()).bounds().getCenter();
    }

    /**
     * Turns the face and the world up direction together, then recovers ROTATION from them; a
     * floor panel keeps face UP and only its up turns. The connection flags are carried over
     * unchanged.
     */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Direction face = rotation.rotate(state.getValue(FACE));
        Direction up = rotation.rotate(upDirection(state));
        return state.setValue(FACE, face).setValue(ROTATION, rotationFor(face, up));
    }

    /**
     * Mirroring reverses handedness, so besides mirroring face and up it swaps LEFT and RIGHT. A
     * mirror that leaves up unchanged, such as for a wall panel with up UP, still mirrors the
     * face.
     */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) {
            return state;
        }

        Direction face = mirror.mirror(state.getValue(FACE));
        Direction up = mirror.mirror(upDirection(state));
        return state.setValue(FACE, face)
                .setValue(ROTATION, rotationFor(face, up))
                .setValue(LEFT, state.getValue(RIGHT))
                .setValue(RIGHT, state.getValue(LEFT));
    }

    /**
     * super is not called, so the state holds exactly these five properties.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, ROTATION, UP, LEFT, RIGHT);
    }

    /**
     * Floor panels attach to the ground and all others to a wall.
     */
    @Override
    public PlainSignBlock.Attachment attachmentPoint(BlockState state) {
        return state.getValue(FACE) == Direction.UP ? PlainSignBlock.Attachment.GROUND : PlainSignBlock.Attachment.WALL;
    }

    /**
     * The state has no fluid property, and these overrides report no fluid, decline to take, place
     * or give one, and have no pickup sound.
     */
    @Override
    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    @Override
    public boolean canPlaceLiquid(@Nullable LivingEntity user, BlockGetter level, BlockPos pos,
                                  BlockState state, Fluid fluid) {
        return false;
    }

    @Override
    public boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluidState) {
        return false;
    }

    @Override
    public ItemStack pickupBlock(@Nullable LivingEntity user, LevelAccessor level, BlockPos pos, BlockState state) {
        return ItemStack.EMPTY;
    }

    @Override
    public Optional<SoundEvent> getPickupSound() {
        return Optional.empty();
    }

    public static Direction upDirection(BlockState state) {
        return planeDirection(state.getValue(FACE), state.getValue(ROTATION));
    }

    /**
     * Takes one more quarter-turn in planeDirection's cycle to get the panel's right; e.g. FACE
     * NORTH with ROTATION 0 gives WEST.
     */
    public static Direction rightDirection(BlockState state) {
        return planeDirection(state.getValue(FACE), state.getValue(ROTATION) + 1);
    }

    /**
     * Tries the four in-plane directions in order 0 to 3 and takes the first same-face panel,
     * skipping one whose bottom already faces this block. The result is the opposite rotation, so
     * this panel's bottom points at that neighbour. Example: a wall panel with a rotation-0 panel
     * above it gets rotation 2, with up DOWN.
     */
    private Optional<Integer> bottomTowardNeighborRotation(BlockPlaceContext context, Direction face) {
        BlockPos pos = context.getClickedPos();
        for (int rotation = 0; rotation < 4; rotation++) {
            Direction direction = planeDirection(face, rotation);
            BlockState neighbor = context.getLevel().getBlockState(pos.relative(direction));
            if (neighbor.is(this) && neighbor.getValue(FACE) == face && upDirection(neighbor) != direction) {
                return Optional.of((rotation + 2) & 3);
            }
        }

        return Optional.empty();
    }

    /**
     * Looks only in the panel's own up, left and right directions; the side below is never
     * checked.
     */
    private BlockState connections(BlockState state, LevelReader level, BlockPos pos) {
        Direction face = state.getValue(FACE);
        Direction up = upDirection(state);
        Direction right = rightDirection(state);
        return state.setValue(UP, neighborBottomFaces(level, pos, face, up))
                .setValue(LEFT, neighborBottomFaces(level, pos, face, right.getOpposite()))
                .setValue(RIGHT, neighborBottomFaces(level, pos, face, right));
    }

    /**
     * True only for a panel of this block on the same face whose up points away from pos, meaning
     * its bottom edge faces pos.
     */
    private boolean neighborBottomFaces(LevelReader level, BlockPos pos, Direction face, Direction directionToNeighbor) {
        BlockState neighbor = level.getBlockState(pos.relative(directionToNeighbor));
        return neighbor.is(this) && neighbor.getValue(FACE) == face
                && upDirection(neighbor) == directionToNeighbor;
    }

    /**
     * Inverse of planeDirection: e.g. face EAST with up NORTH returns 1, since the
     * counter-clockwise turn of EAST is NORTH. Throws when up lies outside the face's plane, such
     * as UP on a floor panel or NORTH on a NORTH wall.
     */
    private static int rotationFor(Direction face, Direction up) {
        for (int rotation = 0; rotation < 4; rotation++) {
            if (planeDirection(face, rotation) == up) {
                return rotation;
            }
        }

        throw new IllegalArgumentException(up + " is not parallel to the " + face + " face");
    }

    /**
     * Masking with 3 keeps any rotation, including rotation + 1 from rightDirection, in 0..3.
     * Floor panels cycle NORTH, EAST, SOUTH, WEST; wall panels cycle UP, counter-clockwise side,
     * DOWN, clockwise side, e.g. UP, WEST, DOWN, EAST for a NORTH face.
     */
    private static Direction planeDirection(Direction face, int rotation) {
        return switch (rotation & 3) {
            case 0 -> face == Direction.UP ? Direction.NORTH : Direction.UP;
            case 1 -> face == Direction.UP ? Direction.EAST : face.getCounterClockWise();
            case 2 -> face == Direction.UP ? Direction.SOUTH : Direction.DOWN;
            default -> face == Direction.UP ? Direction.WEST : face.getCounterClockWise().getOpposite();
        };
    }
}
