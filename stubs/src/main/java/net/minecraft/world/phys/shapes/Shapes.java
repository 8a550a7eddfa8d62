// Stand-in for Minecraft's Shapes (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        return create(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    public static VoxelShape create(AABB box) {
        boolean flat = box.minX == box.maxX || box.minY == box.maxY || box.minZ == box.maxZ;
        // Only a side of exactly zero length counts as flat here; Minecraft also returns the empty
        // shape for sides shorter than 1.0E-7.
        return flat ? EMPTY : new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) {
            boxes.addAll(other.toAabbs());
        }
        // Boxes are just appended, overlaps kept, whereas Minecraft joins the shapes, so its
        // toAabbs can return them merged or split differently.
        return new VoxelShape(boxes);
    }

    /** True when some cell between the boxes' edges is in the join; op must leave out points in neither shape. */
    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        // Unlike Minecraft, which throws IllegalArgumentException when op is true for points in
        // neither shape, op goes unchecked here.
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        boxes.addAll(second.toAabbs());
        double[][] cuts = new double[3][];
        for (int axis = 0; axis < 3; axis++) {
            TreeSet<Double> axisCuts = new TreeSet<>();
            for (AABB box : boxes) {
                axisCuts.add(axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ);
                axisCuts.add(axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ);
            }
            cuts[axis] = axisCuts.stream().mapToDouble(Double::doubleValue).toArray();
        }
        for (int i = 0; i + 1 < cuts[0].length; i++) {
            for (int j = 0; j + 1 < cuts[1].length; j++) {
                for (int k = 0; k + 1 < cuts[2].length; k++) {
                    Vec3 centre = new Vec3((cuts[0][i] + cuts[0][i + 1]) / 2.0, (cuts[1][j] + cuts[1][j + 1]) / 2.0,
                            (cuts[2][k] + cuts[2][k + 1]) / 2.0);
                    if (op.apply(first.toAabbs().stream().anyMatch(box -> box.contains(centre)),
                            second.toAabbs().stream().anyMatch(box -> box.contains(centre)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The given shape stands for NORTH; the other horizontal directions are the shape turned
     * about the block's vertical centre line by quarter turns clockwise (seen from above).
     */
    public static Map<Direction, VoxelShape> rotateHorizontal(VoxelShape north) {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        VoxelShape current = north;
        for (Direction direction : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
            shapes.put(direction, current);
            current = rotateClockwise(current);
        }
        return shapes;
    }

    private static VoxelShape rotateClockwise(VoxelShape shape) {
        // A quarter turn clockwise seen from above maps (x, z) to (1 - z, x).
        List<AABB> rotated = new ArrayList<>();
        for (AABB box : shape.toAabbs()) {
            rotated.add(new AABB(1.0 - box.maxZ, box.minY, box.minX, 1.0 - box.minZ, box.maxY, box.maxX));
        }
        return new VoxelShape(rotated);
    }
}
