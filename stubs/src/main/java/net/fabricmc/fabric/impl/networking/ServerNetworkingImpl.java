// Stand-in for Fabric API's server networking internals (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * The host's side of Fabric play networking. Every payload crosses a byte buffer through the codec
 * registered for its type and direction, so what arrives is a decoded copy, as over a real connection.
 * Clientbound payloads wait in a per-player outbox; the host's client side takes them with
 * drainClientbound. The host delivers serverbound payloads from a client with receiveFromClient.
 */
public final class ServerNetworkingImpl {
    private static final Map<CustomPacketPayload.Type<?>, ServerPlayNetworking.PlayPayloadHandler<?>> RECEIVERS =
            new ConcurrentHashMap<>();
    private static final Map<ServerPlayer, List<CustomPacketPayload>> OUTBOX = new WeakHashMap<>();

    private ServerNetworkingImpl() {
    }

    public static <T extends CustomPacketPayload> boolean registerReceiver(
            CustomPacketPayload.Type<T> type, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().get(type) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for unregistered payload type " + type);
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    // Whether the server receives payloads of the type (a receiver is registered for it).
    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = transfer(PayloadTypeRegistry.clientboundPlay(), payload);
        synchronized (OUTBOX) {
            // Nothing reaches the client until drainClientbound is called. Fabric API writes to
            // the player's connection instead.
            OUTBOX.computeIfAbsent(player, ignored -> new ArrayList<>()).add(copy);
        }
    }

    // The clientbound payloads sent to the player since the last call, in send order.
    public static List<CustomPacketPayload> drainClientbound(ServerPlayer player) {
        synchronized (OUTBOX) {
            List<CustomPacketPayload> sent = OUTBOX.remove(player);
            return sent == null ? List.of() : List.copyOf(sent);
        }
    }

    // A payload the player's client sent: it is encoded, decoded and handed to the registered receiver.
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receiveFromClient(ServerPlayer player, T payload) {
        T copy = transfer(PayloadTypeRegistry.serverboundPlay(), payload);
        ServerPlayNetworking.PlayPayloadHandler<T> handler =
                (ServerPlayNetworking.PlayPayloadHandler<T>) RECEIVERS.get(copy.type());
        if (handler == null) {
            throw new IllegalStateException("No receiver for payload type " + copy.type());
        }
        // The receiver runs at once on the calling thread. Fabric API runs play receivers on the
        // server thread.
        handler.receive(copy, () -> player);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T transfer(
            PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, T payload) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registry.get(type);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + type + " is not registered for " + registry);
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            codec.encode(buffer, payload);
            T decoded = codec.decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new DecoderException("Payload " + type + " left " + buffer.readableBytes() + " unread bytes");
            }
            return decoded;
        } finally {
            buffer.release();
        }
    }
}
