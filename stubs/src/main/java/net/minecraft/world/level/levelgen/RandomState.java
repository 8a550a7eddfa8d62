// Stand-in for Minecraft's RandomState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen;

// The per-world generation state handed to the chunk generator; here it only carries the world seed.
public final class RandomState {
    private final long seed;

    private RandomState(long seed) {
        this.seed = seed;
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }
}
