/*
 * Carries a client request to merge the quantum group of a clicked menu slot with the group of the
 * carried stack, together with both stack counts. The compact constructor checks every field.
 * Because read builds the payload through that constructor, a packet with bad values fails while
 * decoding and never reaches a handler. write and read must keep the same field order: two UUIDs,
 * then four VarInts.
 */
package net.calnemex.quantumshards.network;

import java.util.Objects;
import java.util.UUID;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.logic.QuantumShardLimits;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server request to entangle a clicked quantum stack with the carried one.
 *
 * <p>The clicked stack is identified by container id and menu slot; the combined count of both
 * stacks may not exceed 64.
 */
public record EntanglementPayload(
        UUID clickedGroup,
        UUID carriedGroup,
        int containerId,
        int slot,
        int clickedCount,
        int carriedCount
) implements CustomPacketPayload {
    public static final Type<EntanglementPayload> TYPE = new Type<>(QuantumShards.id("entangle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EntanglementPayload> STREAM_CODEC =
            StreamCodec.of(EntanglementPayload::write, EntanglementPayload::read);

    public EntanglementPayload {
        Objects.requireNonNull(clickedGroup, "clickedGroup");
        Objects.requireNonNull(carriedGroup, "carriedGroup");
        // Each count must lie in 1..MAX_STACK_SIZE on its own, and so must their sum. Two counts
        // that each fit can still be refused, for example when both are half the limit plus one.
        if (containerId < 0
                || slot < 0
                || clickedCount <= 0
                || carriedCount <= 0
                || clickedCount > QuantumShardLimits.MAX_STACK_SIZE
                || carriedCount > QuantumShardLimits.MAX_STACK_SIZE
                || clickedCount + carriedCount > QuantumShardLimits.MAX_STACK_SIZE) {
            throw new IllegalArgumentException("Invalid quantum entanglement request");
        }
    }

    @Override
    public Type<EntanglementPayload> type() {
        return TYPE;
    }

    /**
     * The order of these writes is the wire format, which read consumes by position.
     */
    private static void write(final RegistryFriendlyByteBuf buffer, final EntanglementPayload payload) {
        buffer.writeUUID(payload.clickedGroup);
        buffer.writeUUID(payload.carriedGroup);
        buffer.writeVarInt(payload.containerId);
        buffer.writeVarInt(payload.slot);
        buffer.writeVarInt(payload.clickedCount);
        buffer.writeVarInt(payload.carriedCount);
    }

    /**
     * Reads the fields in exactly the order write emits them; any out-of-range value throws from
     * the constructor.
     */
    private static EntanglementPayload read(final RegistryFriendlyByteBuf buffer) {
        return new EntanglementPayload(
                buffer.readUUID(),
                buffer.readUUID(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt());
    }
}
