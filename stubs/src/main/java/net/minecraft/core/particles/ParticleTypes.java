// Stand-in for Minecraft's ParticleTypes (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType FLAME = new SimpleParticleType("flame");

    private ParticleTypes() {
    }
}
