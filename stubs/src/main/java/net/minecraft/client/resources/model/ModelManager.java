// Stand-in for Minecraft's ModelManager (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPluginManager;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.jspecify.annotations.Nullable;

/**
 * Holds the baked block-state models. Applying a freshly baked set lets the loaders change it first:
 * Fabric's model loading plugins' after-bake modifiers (per state), then NeoForge's
 * ModifyBakingResult on the given mod bus.
 */
public class ModelManager {
    private Map<BlockState, BlockStateModel> blockStateModels = Map.of();

    public void apply(Map<BlockState, BlockStateModel> baked, @Nullable IEventBus modBus) {
        Map<BlockState, BlockStateModel> models = new HashMap<>(ModelLoadingPluginManager.modifyBlockModels(baked));
        ModelBakery.BakingResult result = new ModelBakery.BakingResult(models);
        if (modBus != null) {
            modBus.post(new ModelEvent.ModifyBakingResult(result));
        }
        blockStateModels = Map.copyOf(result.blockStateModels());
    }

    public @Nullable BlockStateModel getBlockStateModel(BlockState state) {
        return blockStateModels.get(state);
    }
}
