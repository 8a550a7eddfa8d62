// Stand-in for Minecraft's RandomSource implementation (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.util;

import java.util.Random;

/** RandomSource backed by java.util.Random. */
final class SeededRandomSource implements RandomSource {
    private final Random random;

    SeededRandomSource(long seed) {
        this.random = new Random(seed);
    }

    @Override
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
