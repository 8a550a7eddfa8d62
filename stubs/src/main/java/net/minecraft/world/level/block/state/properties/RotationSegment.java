// Stand-in for Minecraft's RotationSegment (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block.state.properties;

/** Sixteen rotation segments of 22.5 degrees each, 0 meaning a yaw of 0 (south). */
public final class RotationSegment {
    private static final int SEGMENTS = 16;
    private static final float DEGREES_PER_SEGMENT = 360.0F / SEGMENTS;

    private RotationSegment() {
    }

    public static int convertToSegment(float degrees) {
        return Math.floorMod((int) Math.floor(degrees / DEGREES_PER_SEGMENT + 0.5), SEGMENTS);
    }

    public static float convertToDegrees(int segment) {
        return segment * DEGREES_PER_SEGMENT;
    }
}
