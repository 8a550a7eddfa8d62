// Stand-in for Minecraft's ServerboundSetCreativeModeSlotPacket (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** A creative-mode player putting a stack into a slot of their inventory menu. */
public record ServerboundSetCreativeModeSlotPacket(int slotNum, ItemStack itemStack)
        implements Packet<ServerGamePacketListener> {
}
