// Stand-in for Minecraft's BlockAndTintGetter (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;

// What block meshing reads: blocks and their light.
public interface BlockAndTintGetter extends BlockGetter {
    int getBrightness(LightLayer layer, BlockPos pos);
}
