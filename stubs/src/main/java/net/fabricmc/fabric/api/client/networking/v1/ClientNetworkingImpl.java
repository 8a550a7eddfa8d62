// Stand-in for Fabric API's client networking internals (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The client's side of Fabric play networking. Payloads go to the connected server player through
 * the server's codec path (encoded and decoded there); payloads from the server are handed to the
 * receiver registered for their type, and dropped when there is none. (Kept beside the API so that
 * every client-only stand-in lives under api/client.)
 */
public final class ClientNetworkingImpl {
    private static final Map<CustomPacketPayload.Type<?>, ClientPlayNetworking.PlayPayloadHandler<?>> RECEIVERS =
            new ConcurrentHashMap<>();

    private ClientNetworkingImpl() {
    }

    public static <T extends CustomPacketPayload> boolean registerReceiver(
            CustomPacketPayload.Type<T> type, ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.clientboundPlay().get(type) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for unregistered payload type " + type);
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance() != null && Minecraft.getInstance().getConnection() != null
                && PayloadTypeRegistry.serverboundPlay().get(type) != null && ServerNetworkingImpl.hasReceiver(type);
    }

    /**
     * The payload reaches the server's receiver at once, on the calling thread. Fabric API writes
     * it to the network connection instead.
     */
    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance() == null ? null : Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send payloads while not connected to a server");
        }
        ServerNetworkingImpl.receiveFromClient(connection.getServerPlayer(), payload);
    }

    // A payload the server sent this client.
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload) {
        ClientPlayNetworking.PlayPayloadHandler<T> handler =
                (ClientPlayNetworking.PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler == null) {
            return;
        }
        handler.receive(payload, new ClientPlayNetworking.Context() {
        });
    }
}
