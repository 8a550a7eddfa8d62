// Stand-in for Minecraft's BlockPlaceContext (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.item.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A block placement: the block goes into the clicked block when that one can be replaced, and
 * next to it on the clicked face otherwise.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this(player.level(), player, hand, itemStack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack,
                                BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this);
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }

    /**
     * All six directions, nearest to the player's look first; unless the clicked block is
     * replaced, the direction into the clicked face comes first.
     */
    public Direction[] getNearestLookingDirections() {
        List<Direction> directions = new ArrayList<>(Arrays.asList(Direction.values()));
        float x = lookX();
        float y = lookY();
        float z = lookZ();
        directions.sort(Comparator.comparingDouble(
                direction -> -(direction.getStepX() * x + direction.getStepY() * y + direction.getStepZ() * z)));
        if (!replaceClicked) {
            Direction into = getClickedFace().getOpposite();
            directions.remove(into);
            directions.addFirst(into);
        }
        return directions.toArray(Direction[]::new);
    }

    private float lookX() {
        Player player = getPlayer();
        return player == null ? 0.0F : (float) player.getLookAngle().x;
    }

    private float lookY() {
        Player player = getPlayer();
        return player == null ? -1.0F : (float) player.getLookAngle().y;
    }

    private float lookZ() {
        Player player = getPlayer();
        return player == null ? 0.0F : (float) player.getLookAngle().z;
    }
}
