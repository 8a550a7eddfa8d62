// Stand-in for Minecraft's CubeDeformation (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.model.geom.builders;

// How far a cube grows outward on each axis, in model pixels.
public record CubeDeformation(float growX, float growY, float growZ) {
    public CubeDeformation(float grow) {
        this(grow, grow, grow);
    }
}
