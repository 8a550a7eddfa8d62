// Stand-in for Minecraft's StructureTemplatePool (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure.pools;

public final class StructureTemplatePool {
    private StructureTemplatePool() {
    }

    // How a pool element meets the terrain; RIGID places the template as authored.
    public enum Projection {
        /**
         * Only RIGID exists here; Minecraft also has TERRAIN_MATCHING.
         */
        RIGID
    }
}
