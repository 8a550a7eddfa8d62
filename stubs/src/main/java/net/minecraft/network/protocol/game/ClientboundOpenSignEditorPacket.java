// Stand-in for Minecraft's ClientboundOpenSignEditorPacket (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

/** Tells the client to open the editor for one side of the sign at pos. */
public record ClientboundOpenSignEditorPacket(BlockPos pos, boolean isFrontText) implements Packet<ClientGamePacketListener> {
}
