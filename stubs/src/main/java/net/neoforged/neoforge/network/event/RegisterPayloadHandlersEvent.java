// Stand-in for NeoForge's RegisterPayloadHandlersEvent (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Posted on the mod bus once, for the mod to register its payload types and handlers.
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
