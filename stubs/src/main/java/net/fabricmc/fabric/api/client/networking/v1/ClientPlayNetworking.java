// Stand-in for Fabric API's ClientPlayNetworking (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    // Returns false when a receiver is already registered for the type.
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return ClientNetworkingImpl.registerReceiver(type, handler);
    }

    // True while connected to a server that receives payloads of this type.
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return ClientNetworkingImpl.canSend(type);
    }

    public static void send(CustomPacketPayload payload) {
        ClientNetworkingImpl.send(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric API's Context offers client(), player() and responseSender(), but this one has no
     * methods.
     */
    public interface Context {
    }
}
