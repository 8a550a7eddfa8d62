// Stand-in for NeoForge's NeoForge (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    // The game event bus: level, entity, tick and server lifecycle events are posted here.
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
