// Stand-in for Minecraft's Heightmap (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE_WG,
        /**
         * Only these two worldgen types exist here; Minecraft has more heightmap types.
         */
        OCEAN_FLOOR_WG
    }
}
