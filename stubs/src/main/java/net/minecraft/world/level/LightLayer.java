// Stand-in for Minecraft's LightLayer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
