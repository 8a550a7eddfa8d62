// Stand-in for Minecraft's LayerLightEventListener (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

/** The light of one layer (sky or block), 0..15 per position. */
public interface LayerLightEventListener {
    int getLightValue(BlockPos pos);
}
