// Stand-in for Minecraft's Rotation (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

/** Quarter turns about the vertical axis, clockwise seen from above. */
public enum Rotation {
    NONE(0),
    CLOCKWISE_90(1),
    CLOCKWISE_180(2),
    COUNTERCLOCKWISE_90(3);

    private final int quarterTurns;

    Rotation(int quarterTurns) {
        this.quarterTurns = quarterTurns;
    }

    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) {
            return direction;
        }
        Direction rotated = direction;
        for (int turn = 0; turn < quarterTurns; turn++) {
            rotated = rotated.getClockWise();
        }
        return rotated;
    }

    /** Turns a rotation of positionCount steps per full turn (counted clockwise) by this many quarter turns. */
    public int rotate(int rotation, int positionCount) {
        return Math.floorMod(rotation + positionCount * quarterTurns / 4, positionCount);
    }

    public static Rotation getRandom(RandomSource random) {
        return values()[random.nextInt(values().length)];
    }
}
