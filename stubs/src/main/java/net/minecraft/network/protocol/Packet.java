// Stand-in for Minecraft's Packet (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A packet handled by listeners of type T. */
public interface Packet<T extends PacketListener> {
}
