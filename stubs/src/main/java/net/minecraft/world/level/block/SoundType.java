// Stand-in for Minecraft's SoundType (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block;

/** A named group of block sounds; this host plays no sounds, so only the name is kept. */
public final class SoundType {
    public static final SoundType EMPTY = new SoundType("empty");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType BONE_BLOCK = new SoundType("bone_block");
    public static final SoundType CACTUS_FLOWER = new SoundType("cactus_flower");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
