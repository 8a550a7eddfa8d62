/*
 * Holds the entanglement chunk ticket type as a supplier bound at setup; entanglement() resolves
 * it on each call and throws until bindEntanglement has been called.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.server.level.TicketType;

public final class QuantumChunkTickets {
    private static Supplier<TicketType> entanglement;

    private QuantumChunkTickets() {
    }

    public static void bindEntanglement(Supplier<TicketType> ticket) {
        entanglement = Objects.requireNonNull(ticket, "ticket");
    }

    static TicketType entanglement() {
        if (entanglement == null) {
            throw new IllegalStateException("Quantum entanglement chunk ticket is not registered");
        }
        return entanglement.get();
    }
}
