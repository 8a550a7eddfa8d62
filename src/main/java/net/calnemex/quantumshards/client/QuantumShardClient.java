/*
 * Wires one packet sender into the client group, entanglement and shard tracker components, and
 * forwards group sync, tick and render events to the component that handles each.
 */
package net.calnemex.quantumshards.client;

import java.util.Objects;
import java.util.function.Consumer;

import net.calnemex.quantumshards.network.GroupSyncPayload;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

public final class QuantumShardClient {
    private QuantumShardClient() {
    }

    /**
     * Each component gets a method reference to the same sender, so all of their payloads go out
     * through one channel; a null sender fails here before any component is changed.
     */
    public static void configure(Consumer<CustomPacketPayload> sender) {
        Objects.requireNonNull(sender, "sender");
        QuantumClientGroups.setSender(sender::accept);
        QuantumEntanglementClient.setSender(sender::accept);
        QuantumShardClientTracker.setSenders(sender::accept, sender::accept);
    }

    public static void accept(GroupSyncPayload payload) {
        QuantumClientGroups.accept(payload);
    }

    public static void tick() {
        QuantumShardClientTracker.endClientTick();
    }

    public static void render(Matrix4fc modelViewMatrix, Vec3 cameraPosition) {
        QuantumShardVisibilityDetection.render(modelViewMatrix, cameraPosition);
    }
}
