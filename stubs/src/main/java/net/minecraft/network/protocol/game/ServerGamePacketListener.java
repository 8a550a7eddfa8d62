// Stand-in for Minecraft's ServerGamePacketListener (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The server's handler for in-game packets from a client. */
public interface ServerGamePacketListener extends PacketListener {
}
