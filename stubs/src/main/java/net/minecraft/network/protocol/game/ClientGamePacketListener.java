// Stand-in for Minecraft's ClientGamePacketListener (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's handler for in-game packets from the server. */
public interface ClientGamePacketListener extends PacketListener {
}
