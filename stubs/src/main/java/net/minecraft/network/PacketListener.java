// Stand-in for Minecraft's PacketListener (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network;

/** A side of a connection that handles the packets sent to it. */
public interface PacketListener {
}
