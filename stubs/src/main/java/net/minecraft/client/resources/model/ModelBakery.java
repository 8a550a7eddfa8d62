// Stand-in for Minecraft's ModelBakery (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelBakery {
    private ModelBakery() {
    }

    // The outcome of baking: the model of every block state (a mutable map while it may still be modified).
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels) {
    }
}
