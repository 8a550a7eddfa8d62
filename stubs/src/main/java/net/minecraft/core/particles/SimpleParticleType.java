// Stand-in for Minecraft's SimpleParticleType (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
