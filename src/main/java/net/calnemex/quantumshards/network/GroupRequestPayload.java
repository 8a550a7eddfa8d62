/*
 * Carries the list of group ids a client wants the server to define, capped at MAX_GROUPS once
 * duplicates are dropped. The encoding is a VarInt count followed by that many UUIDs. Decoding
 * checks the count before reading, then reuses the constructor's duplicate removal and limit.
 */
package net.calnemex.quantumshards.network;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.calnemex.quantumshards.QuantumShards;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client request for the definitions of the given quantum group ids.
 */
public record GroupRequestPayload(List<UUID> groups) implements CustomPacketPayload {
    public static final int MAX_GROUPS = 256;
    public static final Type<GroupRequestPayload> TYPE =
            new Type<>(QuantumShards.id("group_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GroupRequestPayload> STREAM_CODEC =
            StreamCodec.of(GroupRequestPayload::write, GroupRequestPayload::read);

    public GroupRequestPayload {
        Objects.requireNonNull(groups, "groups");
        // Duplicates are removed in first-seen order and the result is immutable; List.copyOf also
        // rejects null ids. The limit applies after this step, so 300 ids containing 60 repeats
        // pass as 240.
        groups = List.copyOf(new LinkedHashSet<>(groups));
        if (groups.size() > MAX_GROUPS) {
            throw new IllegalArgumentException("Too many requested quantum groups");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void write(final RegistryFriendlyByteBuf buffer, final GroupRequestPayload payload) {
        buffer.writeVarInt(payload.groups.size());
        payload.groups.forEach(buffer::writeUUID);
    }

    private static GroupRequestPayload read(final RegistryFriendlyByteBuf buffer) {
        final int size = buffer.readVarInt();
        // Checked before allocating, so a negative or huge count read from the wire never sizes
        // the list.
        if (size < 0 || size > MAX_GROUPS) throw new IllegalArgumentException("Invalid quantum group request size");
        final List<UUID> groups = new ArrayList<>(size);
        for (int index = 0; index < size; ++index) groups.add(buffer.readUUID());
        return new GroupRequestPayload(groups);
    }
}
