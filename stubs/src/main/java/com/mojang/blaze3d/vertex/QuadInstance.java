// Stand-in for Minecraft's QuadInstance (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.vertex;

// Per-vertex lighting of one quad being meshed: packed light coordinates and shade brightness.
public final class QuadInstance {
    private final int[] lightCoords = new int[4];
    private final float[] brightness = new float[4];

    public void setLightCoords(int vertex, int packedLight) {
        lightCoords[vertex] = packedLight;
    }

    public void setBrightness(int vertex, float value) {
        brightness[vertex] = value;
    }
}
