// Stand-in for NeoForge's ServerStoppedEvent (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

// Posted on NeoForge.EVENT_BUS after the server has shut down.
public class ServerStoppedEvent extends Event {
    private final MinecraftServer server;

    public ServerStoppedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
