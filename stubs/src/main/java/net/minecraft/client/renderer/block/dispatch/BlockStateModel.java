// Stand-in for Minecraft's BlockStateModel (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

// The baked model of a block state: the parts it is made of (chosen with the random source for variants).
public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);

    Material.Baked particleMaterial();

    int materialFlags();
}
