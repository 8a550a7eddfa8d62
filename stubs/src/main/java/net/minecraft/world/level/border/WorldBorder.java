// Stand-in for Minecraft's WorldBorder (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** A square border around a centre on the x/z plane. */
public class WorldBorder {
    public static final double MAX_SIZE = 5.999997E7;

    private double centerX;
    private double centerZ;
    /**
     * Fixed at centre 0,0 and MAX_SIZE here; Minecraft's border can be moved and resized.
     */
    private double size = MAX_SIZE;

    public double getMinX() {
        return centerX - size / 2.0;
    }

    public double getMaxX() {
        return centerX + size / 2.0;
    }

    public double getMinZ() {
        return centerZ - size / 2.0;
    }

    public double getMaxZ() {
        return centerZ + size / 2.0;
    }

    /** True when the whole block lies inside the border. */
    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() >= getMinX() && pos.getX() + 1 <= getMaxX()
                && pos.getZ() >= getMinZ() && pos.getZ() + 1 <= getMaxZ();
    }

    /** True when the box lies inside the border. */
    public boolean isWithinBounds(AABB box) {
        return box.minX >= getMinX() && box.maxX <= getMaxX() && box.minZ >= getMinZ() && box.maxZ <= getMaxZ();
    }
}
