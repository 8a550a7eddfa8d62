// Stand-in for Fabric API's model loading internals (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

// The registered plugins and their use at each model load. (Kept beside the API so that every
// client-only stand-in lives under api/client.)
public final class ModelLoadingPluginManager {
    private static final List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

    private ModelLoadingPluginManager() {
    }

    public static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    // One model load: every plugin registers on fresh events, then each state's model goes through the modifiers in order.
    public static Map<BlockState, BlockStateModel> modifyBlockModels(Map<BlockState, BlockStateModel> baked) {
        Event<ModelModifier.AfterBakeBlock> afterBake = EventFactory.createArrayBacked(ModelModifier.AfterBakeBlock.class,
                modifiers -> (model, context) -> {
                    BlockStateModel current = model;
                    for (ModelModifier.AfterBakeBlock modifier : modifiers) {
                        current = modifier.modifyModelAfterBake(current, context);
                    }
                    return current;
                });
        ModelLoadingPlugin.Context context = () -> afterBake;
        for (ModelLoadingPlugin plugin : PLUGINS) {
            plugin.initialize(context);
        }
        Map<BlockState, BlockStateModel> modified = new HashMap<>();
        baked.forEach((state, model) -> modified.put(state, afterBake.invoker().modifyModelAfterBake(model, () -> state)));
        return modified;
    }
}
