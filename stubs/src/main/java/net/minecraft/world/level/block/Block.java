// Stand-in for Minecraft's Block (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = UPDATE_INVISIBLE;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        if (properties.id() == null) {
            throw new IllegalStateException("Block id not set");
        }
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** A box given in pixels (0..16), as a shape in block units. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** A box in pixels that reaches the south face (z = 16), e.g. something hung on the wall behind it. */
    public static VoxelShape boxZ(double minX, double minY, double minZ, double maxX, double maxY) {
        return box(minX, minY, minZ, maxX, maxY, 16.0);
    }

    /** True when the boxes of the shape together fill the whole block. */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        return covers(shape.toAabbs(), 0.0, 1.0, 0.0, 1.0, 0.0, 1.0);
    }

    /** True when the boxes that reach the given face of the block cover all of it. */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        double edge = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? 1.0 : 0.0;
        double epsilon = 1.0E-7;
        List<AABB> touching = new ArrayList<>();
        for (AABB box : shape.toAabbs()) {
            double min = switch (face.getAxis()) {
                case X -> box.minX;
                case Y -> box.minY;
                case Z -> box.minZ;
            };
            double max = switch (face.getAxis()) {
                case X -> box.maxX;
                case Y -> box.maxY;
                case Z -> box.maxZ;
            };
            if (min <= edge + epsilon && max >= edge - epsilon) {
                touching.add(box);
            }
        }
        return switch (face.getAxis()) {
            case X -> covers(touching, edge, edge, 0.0, 1.0, 0.0, 1.0);
            case Y -> covers(touching, 0.0, 1.0, edge, edge, 0.0, 1.0);
            case Z -> covers(touching, 0.0, 1.0, 0.0, 1.0, edge, edge);
        };
    }

    // Splits the region at every box edge and checks that the centre of each cell lies in a box;
    // an axis range of zero size is tested at its one coordinate.
    private static boolean covers(List<AABB> boxes, double x0, double x1, double y0, double y1, double z0, double z1) {
        if (boxes.isEmpty()) {
            return false;
        }
        double[] xs = cuts(boxes, x0, x1, 0);
        double[] ys = cuts(boxes, y0, y1, 1);
        double[] zs = cuts(boxes, z0, z1, 2);
        for (int i = 0; i < Math.max(1, xs.length - 1); i++) {
            double cx = xs.length == 1 ? xs[0] : (xs[i] + xs[i + 1]) / 2.0;
            for (int j = 0; j < Math.max(1, ys.length - 1); j++) {
                double cy = ys.length == 1 ? ys[0] : (ys[j] + ys[j + 1]) / 2.0;
                for (int k = 0; k < Math.max(1, zs.length - 1); k++) {
                    double cz = zs.length == 1 ? zs[0] : (zs[k] + zs[k + 1]) / 2.0;
                    if (!inside(boxes, cx, cy, cz)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static double[] cuts(List<AABB> boxes, double from, double to, int axis) {
        TreeSet<Double> cuts = new TreeSet<>();
        cuts.add(from);
        cuts.add(to);
        for (AABB box : boxes) {
            double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            if (min > from && min < to) {
                cuts.add(min);
            }
            if (max > from && max < to) {
                cuts.add(max);
            }
        }
        return cuts.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static boolean inside(List<AABB> boxes, double x, double y, double z) {
        double epsilon = 1.0E-7;
        for (AABB box : boxes) {
            if (x >= box.minX - epsilon && x <= box.maxX + epsilon
                    && y >= box.minY - epsilon && y <= box.maxY + epsilon
                    && z >= box.minZ - epsilon && z <= box.maxZ + epsilon) {
                return true;
            }
        }
        return false;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Client-side visual effects; this host draws nothing. */
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    /** Called before a player's break removes the block; returns the state being broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** Called after a player broke the block and may harvest it: drops the block's loot. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity,
                              ItemStack tool) {
        dropResources(state, level, pos, blockEntity);
    }

    /**
     * The drops of a state. This host has no loot tables: a block with a loot table drops one of
     * its own item, a block without one (or without an item) drops nothing.
     */
    public static List<ItemStack> getDrops(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity) {
        Block block = state.getBlock();
        Item item = block.asItem();
        if (block.getLootTable().isEmpty() || item == Items.AIR) {
            return List.of();
        }
        return List.of(new ItemStack(item));
    }

    /**
     * Minecraft calls spawnAfterBreak after the drops; this stub never does.
     */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity) {
        if (level.isClientSide()) {
            return;
        }
        for (ItemStack drop : getDrops(state, level, pos, blockEntity)) {
            popResource(level, pos, drop);
        }
    }

    /** Spawns the stack as an item entity at the centre of the block. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) {
            return;
        }
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    /** The item that places this block, or Items.AIR when it has none. */
    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + properties.id().location() + "}";
    }
}
