// Stand-in for Minecraft's LevelHeightAccessor (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level;

/** The vertical extent of a level: getHeight blocks upward from getMinY. */
public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();

    /** The highest y inside the level. */
    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }
}
