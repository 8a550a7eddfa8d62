/*
 * Picks random nearby air positions that rest on solid ground, to serve as hypothetical block
 * destinations for a shard at origin. generateHypotheticals calls sample repeatedly. When the
 * sampled spot has no ground directly beneath it, sample casts a ray straight down to the first
 * collider and uses the block above that. A candidate must be inside the world and the world
 * border, loaded, air, not origin itself, and not standing directly on origin. The result is
 * all-or-nothing.
 */
package net.calnemex.quantumshards.logic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

public final class QuantumShardDestinations {
    /**
     * Bounds the sampling loop, so an area with few usable spots still ends after this many draws.
     */
    private static final int ATTEMPT_LIMIT = 1000;

    private QuantumShardDestinations() {
    }

    public static List<QuantumShardDestination> generateHypotheticals(
            ServerLevel level,
            BlockPos origin,
            int targetCount
    ) {
        // Counts outside 0 to MAX_HYPOTHETICALS throw; a count of 0 skips the loop and returns an
        // empty list.
        if (targetCount < 0 || targetCount > QuantumShardLimits.MAX_HYPOTHETICALS) {
            throw new IllegalArgumentException("Hypothetical count must be between 0 and 4");
        }
        List<QuantumShardDestination> hypotheticals = new ArrayList<>(targetCount);
        for (int attempt = 0; attempt < ATTEMPT_LIMIT && hypotheticals.size() < targetCount; attempt++) {
            BlockPos candidate = sample(level, origin);
            if (candidate != null && !candidate.equals(origin)) {
                hypotheticals.add(new QuantumShardDestination.Block(candidate));
            }
        }
        // If the attempts run out first, the partial list is dropped: finding 3 of 4 returns an
        // empty list.
        return hypotheticals.size() == targetCount ? List.copyOf(hypotheticals) : List.of();
    }

    private static boolean isUsable(ServerLevel level, BlockPos position) {
        return level.isInWorldBounds(position)
                && level.getWorldBorder().isWithinBounds(position)
                && level.isLoaded(position)
                && level.getBlockState(position).isAir();
    }

    private static @Nullable BlockPos sample(ServerLevel level, BlockPos origin) {
        // Each axis is the difference of two draws, a triangular spread centered on origin: -15 to
        // 15 horizontally and -7 to 7 vertically, with 0 the most likely offset.
        BlockPos sampled = origin.offset(
                level.getRandom().nextInt(16) - level.getRandom().nextInt(16),
                level.getRandom().nextInt(8) - level.getRandom().nextInt(8),
                level.getRandom().nextInt(16) - level.getRandom().nextInt(16)
        );
        if (!isUsable(level, sampled)) {
            return null;
        }
        // Fast path when the sampled spot already stands on a collider that is not origin.
        if (!sampled.below().equals(origin) && hasGround(level, sampled.below())) {
            return sampled;
        }
        // No ground directly below: cast straight down to find the nearest surface.
        Vec3 start = Vec3.atCenterOf(sampled);
        // Casts from the block center down to the world's minimum Y, stopping only at collision
        // shapes and ignoring fluids.
        BlockHitResult hit = level.clip(new ClipContext(
                start,
                new Vec3(start.x(), level.getMinY(), start.z()),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()
        ));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }
        // The block above the hit is rechecked in full, because it differs from the sampled
        // position and may be out of bounds, unloaded, or a passable non-air block that the ray
        // went through.
        BlockPos grounded = hit.getBlockPos().above();
        return !grounded.below().equals(origin)
                && isUsable(level, grounded)
                && hasGround(level, grounded.below())
                ? grounded
                : null;
    }

    /**
     * Ground means a non-empty collision shape, so air and passable blocks do not count. Unlike
     * isUsable, this check ignores the world border.
     */
    private static boolean hasGround(ServerLevel level, BlockPos position) {
        return level.isInWorldBounds(position)
                && level.isLoaded(position)
                && !level.getBlockState(position).getCollisionShape(level, position).isEmpty();
    }
}
