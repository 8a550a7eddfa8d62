// Stand-in for Minecraft's BlockGetter (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Read access to blocks by position. */
public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** The first block or fluid shape the context's ray hits, or a miss at its end point. */
    default BlockHitResult clip(ClipContext context) {
        return traverseBlocks(context.getFrom(), context.getTo(), context, (clip, pos) -> {
            BlockState state = getBlockState(pos);
            VoxelShape blockShape = clip.getBlockShape(state, this, pos);
            BlockHitResult blockHit = blockShape.clip(clip.getFrom(), clip.getTo(), pos);
            BlockHitResult fluidHit = clip.getFluidShape(this, pos).clip(clip.getFrom(), clip.getTo(), pos);
            if (blockHit == null) {
                return fluidHit;
            }
            if (fluidHit == null) {
                return blockHit;
            }
            return clip.getFrom().distanceToSqr(blockHit.getLocation()) <= clip.getFrom().distanceToSqr(fluidHit.getLocation())
                    ? blockHit : fluidHit;
        }, clip -> {
            Vec3 back = clip.getFrom().subtract(clip.getTo());
            return BlockHitResult.miss(clip.getTo(),
                    Direction.getApproximateNearest((float) back.x, (float) back.y, (float) back.z),
                    BlockPos.containing(clip.getTo()));
        });
    }

    /**
     * Visits every block the segment from..to passes through, in order, starting with the block
     * containing from. The first non-null visitor result is returned; onMiss gives the result when
     * every visit returned null (or from equals to).
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor,
                                   Function<C, T> onMiss) {
        if (from.equals(to)) {
            return onMiss.apply(context);
        }
        // This stub walks the segment exactly as given, whereas Minecraft's traverseBlocks first
        // stretches it by a tiny fraction at each end before finding the starting block.
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        T result = visitor.apply(context, new BlockPos(x, y, z));
        if (result != null) {
            return result;
        }
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double nextX = deltaX * (stepX > 0 ? 1.0 - fraction(from.x) : fraction(from.x));
        double nextY = deltaY * (stepY > 0 ? 1.0 - fraction(from.y) : fraction(from.y));
        double nextZ = deltaZ * (stepZ > 0 ? 1.0 - fraction(from.z) : fraction(from.z));
        while (nextX <= 1.0 || nextY <= 1.0 || nextZ <= 1.0) {
            if (nextX < nextY) {
                if (nextX < nextZ) {
                    x += stepX;
                    nextX += deltaX;
                } else {
                    z += stepZ;
                    nextZ += deltaZ;
                }
            } else if (nextY < nextZ) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }
            result = visitor.apply(context, new BlockPos(x, y, z));
            if (result != null) {
                return result;
            }
        }
        return onMiss.apply(context);
    }

    private static double fraction(double value) {
        return value - Math.floor(value);
    }
}
