// Stand-in for Fabric API's ModelLoadingPlugin (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.fabricmc.fabric.api.event.Event;

// Hooks into model loading; initialize runs at every model (re)load with that load's events.
@FunctionalInterface
public interface ModelLoadingPlugin {
    static void register(ModelLoadingPlugin plugin) {
        ModelLoadingPluginManager.register(plugin);
    }

    void initialize(Context pluginContext);

    @FunctionalInterface
    interface Context {
        Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake();
    }
}
