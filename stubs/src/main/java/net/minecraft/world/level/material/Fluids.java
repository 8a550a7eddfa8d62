// Stand-in for Minecraft's Fluids (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", () -> Blocks.AIR.defaultBlockState());
    public static final Fluid WATER = new Fluid("water", () -> Blocks.WATER.defaultBlockState());

    private Fluids() {
    }
}
