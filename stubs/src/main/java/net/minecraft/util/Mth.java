// Stand-in for Minecraft's Mth (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Exact here; Minecraft's reads a lookup table.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }
}
