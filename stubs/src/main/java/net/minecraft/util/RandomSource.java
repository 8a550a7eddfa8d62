// Stand-in for Minecraft's RandomSource (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.util;

/** A source of random numbers; create(seed) repeats the same sequence for the same seed. */
public interface RandomSource {
    static RandomSource create(long seed) {
        return new SeededRandomSource(seed);
    }

    int nextInt(int bound);
}
