/*
 * Holds one process-wide sender for entanglement payloads; send forwards each payload to it, and
 * until setSender installs a non-null replacement, payloads are silently dropped.
 */
package net.calnemex.quantumshards.client;

import java.util.Objects;
import java.util.function.Consumer;

import net.calnemex.quantumshards.network.EntanglementPayload;

public final class QuantumEntanglementClient {
    private static Consumer<EntanglementPayload> sender = ignored -> {};

    private QuantumEntanglementClient() {
    }

    public static void setSender(Consumer<EntanglementPayload> replacement) {
        sender = Objects.requireNonNull(replacement, "replacement");
    }

    public static void send(EntanglementPayload payload) {
        sender.accept(payload);
    }
}
