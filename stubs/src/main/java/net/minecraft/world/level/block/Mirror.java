// Stand-in for Minecraft's Mirror (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block;

/** LEFT_RIGHT swaps north and south (mirrors along z); FRONT_BACK swaps east and west (along x). */
public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public net.minecraft.core.Direction mirror(net.minecraft.core.Direction direction) {
        return switch (this) {
            case LEFT_RIGHT -> direction.getAxis() == net.minecraft.core.Direction.Axis.Z ? direction.getOpposite() : direction;
            case FRONT_BACK -> direction.getAxis() == net.minecraft.core.Direction.Axis.X ? direction.getOpposite() : direction;
            case NONE -> direction;
        };
    }

    /** Mirrors a rotation of rotationCount steps per full turn, counted clockwise from south (0). */
    public int mirror(int rotation, int rotationCount) {
        return switch (this) {
            case LEFT_RIGHT -> Math.floorMod(rotationCount / 2 - rotation, rotationCount);
            case FRONT_BACK -> Math.floorMod(-rotation, rotationCount);
            case NONE -> rotation;
        };
    }
}
