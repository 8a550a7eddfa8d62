// Stand-in for Minecraft's VoxelShape (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape made of boxes, in block-local coordinates (a full block is 0..1 on each axis). */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (AABB box : boxes) {
            minX = Math.min(minX, box.minX);
            minY = Math.min(minY, box.minY);
            minZ = Math.min(minZ, box.minZ);
            maxX = Math.max(maxX, box.maxX);
            maxY = Math.max(maxY, box.maxY);
            maxZ = Math.max(maxZ, box.maxZ);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** The boxes that reach the given face of the block, each stretched through the block along the face's axis. */
    public VoxelShape getFaceShape(Direction face) {
        double edge = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? 1.0 : 0.0;
        double epsilon = 1.0E-7;
        Direction.Axis axis = face.getAxis();
        List<AABB> faceBoxes = new ArrayList<>();
        for (AABB box : boxes) {
            double min = axis == Direction.Axis.X ? box.minX : axis == Direction.Axis.Y ? box.minY : box.minZ;
            double max = axis == Direction.Axis.X ? box.maxX : axis == Direction.Axis.Y ? box.maxY : box.maxZ;
            if (min <= edge + epsilon && max >= edge - epsilon) {
                faceBoxes.add(new AABB(axis == Direction.Axis.X ? 0.0 : box.minX, axis == Direction.Axis.Y ? 0.0 : box.minY,
                        axis == Direction.Axis.Z ? 0.0 : box.minZ, axis == Direction.Axis.X ? 1.0 : box.maxX,
                        axis == Direction.Axis.Y ? 1.0 : box.maxY, axis == Direction.Axis.Z ? 1.0 : box.maxZ));
            }
        }
        return new VoxelShape(faceBoxes);
    }

    /** The first point where the segment enters this shape placed at pos, or null if it misses. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) {
            return null;
        }
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) {
            return null;
        }
        for (AABB box : boxes) {
            // This tests from itself and returns from as the hit, whereas Minecraft tests and
            // returns a point moved 0.001 of the way along the segment.
            if (box.move(pos).contains(from)) {
                return new BlockHitResult(from, Direction.getApproximateNearest(
                        (float) -delta.x, (float) -delta.y, (float) -delta.z), pos, true);
            }
        }
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB box : boxes) {
            AABB placed = box.move(pos);
            Optional<Vec3> hit = placed.clip(from, to);
            if (hit.isPresent()) {
                double distance = hit.get().distanceToSqr(from);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new BlockHitResult(hit.get(), face(placed, hit.get()), pos, false);
                }
            }
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 point) {
        double epsilon = 1.0E-7;
        // On an edge or corner the first match in this order wins; Minecraft's AABB.clip instead
        // reports the face the segment crosses.
        if (Math.abs(point.x - box.minX) < epsilon) {
            return Direction.WEST;
        }
        if (Math.abs(point.x - box.maxX) < epsilon) {
            return Direction.EAST;
        }
        if (Math.abs(point.y - box.minY) < epsilon) {
            return Direction.DOWN;
        }
        if (Math.abs(point.y - box.maxY) < epsilon) {
            return Direction.UP;
        }
        if (Math.abs(point.z - box.minZ) < epsilon) {
            return Direction.NORTH;
        }
        return Direction.SOUTH;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
