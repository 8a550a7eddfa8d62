// Stand-in for NeoForge's GameData (registry event posting) (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;

public final class GameData {
    private GameData() {
    }

    // Posts a RegisterEvent on the mod bus for every built-in registry, in registry creation order
    // (blocks, then items, then block entity types, ...).
    public static void postRegisterEvents(IEventBus modBus) {
        // Only the given bus gets the events; NeoForge posts to every mod's bus.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry));
        }
    }
}
