// Stand-in for Minecraft's ParticleOptions (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
