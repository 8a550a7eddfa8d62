// Stand-in for Minecraft's Relative (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity;

/** Which teleport arguments are offsets from the current value instead of absolute values. */
public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    /**
     * Minecraft's Relative also has DELTA_X, DELTA_Y, DELTA_Z and ROTATE_DELTA.
     */
    X_ROT
}
