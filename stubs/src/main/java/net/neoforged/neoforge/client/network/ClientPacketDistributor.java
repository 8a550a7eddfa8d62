// Stand-in for NeoForge's ClientPacketDistributor (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    // Sends the payloads, in order, to the server this client is connected to (through their registered codec).
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance() == null ? null : Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send payloads while not connected to a server");
        }
        // The server handlers run at once here, instead of the payloads being sent over the
        // connection.
        NetworkRegistry.receiveFromClient(connection.getServerPlayer(), payload);
        for (CustomPacketPayload next : payloads) {
            NetworkRegistry.receiveFromClient(connection.getServerPlayer(), next);
        }
    }
}
