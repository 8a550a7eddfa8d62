// Stand-in for Minecraft's per-colour block family (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block;

/** One block of a family per dye colour, as far as this host has them. */
public final class ColoredBlocks {
    private final Block blue;
    private final Block black;

    ColoredBlocks(Block blue, Block black) {
        this.blue = blue;
        this.black = black;
    }

    public Block blue() {
        return blue;
    }

    public Block black() {
        return black;
    }
}
