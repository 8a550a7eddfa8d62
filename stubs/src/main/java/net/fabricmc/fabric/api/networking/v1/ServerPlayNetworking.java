// Stand-in for Fabric API's ServerPlayNetworking (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    // Returns false when a receiver is already registered for the type.
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return ServerNetworkingImpl.registerReceiver(type, handler);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ServerNetworkingImpl.sendToClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric API's Context also offers server() and responseSender(), but this one gives only the
     * player.
     */
    public interface Context {
        ServerPlayer player();
    }
}
