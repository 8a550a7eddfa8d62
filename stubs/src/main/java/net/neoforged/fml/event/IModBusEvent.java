// Stand-in for NeoForge's IModBusEvent (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.fml.event;

// Marks events that are posted on a mod's own event bus rather than on NeoForge.EVENT_BUS.
public interface IModBusEvent {
}
