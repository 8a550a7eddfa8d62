// Stand-in for NeoForge's NetworkRegistry (payload registration and delivery) (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Holds the registered play payloads and carries them. Every payload crosses a byte buffer through
 * its registered codec, so the receiver gets a decoded copy, as over a real connection. Payloads sent
 * to a player wait in that player's outbox (drainClientbound); the host delivers them to the client
 * handlers with receiveOnClient and delivers a client's payloads to the server handlers with
 * receiveFromClient.
 */
public final class NetworkRegistry {
    public enum Direction {
        SERVERBOUND,
        CLIENTBOUND
    }

    private record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
    }

    private static final Map<Direction, Map<CustomPacketPayload.Type<?>, Registration<?>>> REGISTRATIONS =
            new EnumMap<>(Direction.class);
    private static final Map<ServerPlayer, List<CustomPacketPayload>> OUTBOX = new WeakHashMap<>();

    static {
        for (Direction direction : Direction.values()) {
            REGISTRATIONS.put(direction, new HashMap<>());
        }
    }

    private NetworkRegistry() {
    }

    static synchronized <T extends CustomPacketPayload> void register(
            Direction direction, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        // The version is stored but never compared, unlike NeoForge, which refuses a connection
        // whose payload versions differ.
        if (REGISTRATIONS.get(direction).putIfAbsent(type, new Registration<>(codec, handler, version)) != null) {
            throw new IllegalStateException("Payload " + type + " is already registered " + direction);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = transfer(registration(Direction.CLIENTBOUND, payload), payload);
        synchronized (OUTBOX) {
            OUTBOX.computeIfAbsent(player, ignored -> new ArrayList<>()).add(copy);
        }
    }

    // The payloads sent to the player since the last call, in send order.
    public static List<CustomPacketPayload> drainClientbound(ServerPlayer player) {
        synchronized (OUTBOX) {
            List<CustomPacketPayload> sent = OUTBOX.remove(player);
            return sent == null ? List.of() : List.copyOf(sent);
        }
    }

    // A payload the player's client sent, handed to its playToServer handler.
    public static <T extends CustomPacketPayload> void receiveFromClient(ServerPlayer player, T payload) {
        deliver(Direction.SERVERBOUND, player, payload);
    }

    // A payload the server sent, handed to its playToClient handler on the client of the given player.
    public static <T extends CustomPacketPayload> void receiveOnClient(Player player, T payload) {
        deliver(Direction.CLIENTBOUND, player, payload);
    }

    private static <T extends CustomPacketPayload> void deliver(Direction direction, Player player, T payload) {
        Registration<T> registration = registration(direction, payload);
        T copy = transfer(registration, payload);
        registration.handler().handle(copy, () -> player);
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T extends CustomPacketPayload> Registration<T> registration(
            Direction direction, T payload) {
        Registration<T> registration = (Registration<T>) REGISTRATIONS.get(direction).get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type() + " is not registered " + direction);
        }
        return registration;
    }

    private static <T extends CustomPacketPayload> T transfer(Registration<T> registration, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            registration.codec().encode(buffer, payload);
            T decoded = registration.codec().decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new DecoderException("Payload " + payload.type() + " left " + buffer.readableBytes() + " unread bytes");
            }
            return decoded;
        } finally {
            buffer.release();
        }
    }
}
