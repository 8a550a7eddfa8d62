// Stand-in for NeoForge's ClientTickEvent (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    // Posted on NeoForge.EVENT_BUS after the client tick has done its own work.
    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
