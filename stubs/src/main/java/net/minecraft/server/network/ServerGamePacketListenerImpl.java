// Stand-in for Minecraft's ServerGamePacketListenerImpl (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The server side of a player's connection: handles the packets the player's client sends. */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final MinecraftServer server;
    public ServerPlayer player;
    private final List<Packet<?>> clientbound = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    /** Sends a packet to the player's client; it waits there until the client side takes it. */
    public void send(Packet<?> packet) {
        clientbound.add(packet);
    }

    /** The packets sent since the last call, taken by the client side of this connection. */
    public List<Packet<?>> drainClientbound() {
        List<Packet<?>> packets = List.copyOf(clientbound);
        clientbound.clear();
        return packets;
    }

    /**
     * A creative-mode client sets a slot of its inventory menu (1-45) to a stack, or drops a stack
     * (negative slot). Ignored for players without infinite materials.
     */
    public void handleSetCreativeModeSlot(ServerboundSetCreativeModeSlotPacket packet) {
        if (!player.hasInfiniteMaterials()) {
            return;
        }
        boolean drop = packet.slotNum() < 0;
        ItemStack stack = packet.itemStack();
        boolean validSlot = packet.slotNum() >= 1 && packet.slotNum() <= 45;
        boolean validStack = stack.isEmpty() || stack.getCount() <= stack.getMaxStackSize();
        if (validSlot && validStack) {
            player.inventoryMenu.getSlot(packet.slotNum()).setByPlayer(stack);
            player.inventoryMenu.setRemoteSlot(packet.slotNum(), stack);
            player.inventoryMenu.broadcastChanges();
        } else if (drop && validStack && !stack.isEmpty()) {
            // Minecraft limits how often these creative drops happen; this stub drops on every
            // such packet.
            player.drop(stack, true);
        }
    }
}
