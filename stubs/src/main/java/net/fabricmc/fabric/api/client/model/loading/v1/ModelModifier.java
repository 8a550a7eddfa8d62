// Stand-in for Fabric API's ModelModifier (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelModifier {
    private ModelModifier() {
    }

    // Replaces (or keeps) the baked model of a block state.
    @FunctionalInterface
    public interface AfterBakeBlock {
        BlockStateModel modifyModelAfterBake(BlockStateModel model, Context context);

        @FunctionalInterface
        interface Context {
            BlockState state();
        }
    }
}
