// Stand-in for Minecraft's BooleanOp (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.phys.shapes;

/** How two shapes are joined, point by point: whether a point in the first and/or second is in the result. */
public interface BooleanOp {
    /**
     * Only ONLY_FIRST is defined here; Minecraft's BooleanOp has sixteen operations.
     */
    BooleanOp ONLY_FIRST = (first, second) -> first && !second;

    boolean apply(boolean first, boolean second);
}
