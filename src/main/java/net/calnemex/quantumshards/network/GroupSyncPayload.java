/*
 * Carries server-to-client group state in three sections: full QuantumGroup snapshots,
 * reference-to-canonical aliases, and ids the client should drop. Groups travel as NBT produced by
 * QuantumGroup.CODEC, while aliases and removals are plain UUID pairs and UUIDs, and each section
 * is prefixed by a VarInt count. The per-section limits apply both when a payload is built and
 * when one is decoded, because read ends by calling the canonical constructor. Senders therefore
 * split larger data across several payloads.
 */
package net.calnemex.quantumshards.network;

import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client update for complete quantum-group snapshots, reference aliases, and removals.
 */
public record GroupSyncPayload(List<QuantumGroup> groups, List<Alias> aliases, List<UUID> removed)
        implements CustomPacketPayload {
    public static final int MAX_GROUPS = 256;
    public static final int MAX_ALIASES = 16_384;
    public static final int MAX_REMOVED = 16_384;
    public static final Type<GroupSyncPayload> TYPE = new Type<>(QuantumShards.id("group_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GroupSyncPayload> STREAM_CODEC =
            StreamCodec.of(GroupSyncPayload::write, GroupSyncPayload::read);

    /**
     * Snapshot-only update with no aliases or removals.
     */
    public GroupSyncPayload(final List<QuantumGroup> groups) {
        this(groups, List.of(), List.of());
    }

    /**
     * Snapshots plus aliases, with no removals.
     */
    public GroupSyncPayload(final List<QuantumGroup> groups, final List<Alias> aliases) {
        this(groups, aliases, List.of());
    }

    public GroupSyncPayload {
        Objects.requireNonNull(groups, "groups");
        Objects.requireNonNull(aliases, "aliases");
        Objects.requireNonNull(removed, "removed");
        // The lists are copied to immutable ones before the size checks, so later changes by the
        // caller cannot alter or oversize the payload; List.copyOf also rejects null elements.
        groups = List.copyOf(groups);
        aliases = List.copyOf(aliases);
        removed = List.copyOf(removed);
        if (groups.size() > MAX_GROUPS
                || aliases.size() > MAX_ALIASES
                || removed.size() > MAX_REMOVED) {
            throw new IllegalArgumentException("Too much synchronized quantum group data");
        }
    }

    /**
     * A reference id and the canonical group it now points to.
     */
    public record Alias(UUID reference, UUID target) {
        public Alias {
            Objects.requireNonNull(reference, "reference");
            Objects.requireNonNull(target, "target");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void write(final RegistryFriendlyByteBuf buffer, final GroupSyncPayload payload) {
        buffer.writeVarInt(payload.groups.size());
        for (final QuantumGroup group : payload.groups) {
            // getOrThrow throws if the codec cannot encode a group, which aborts the whole write.
            final Tag tag = QuantumGroup.CODEC.encodeStart(NbtOps.INSTANCE, group).getOrThrow();
            buffer.writeNbt(tag);
        }
        buffer.writeVarInt(payload.aliases.size());
        for (final Alias alias : payload.aliases) {
            buffer.writeUUID(alias.reference);
            buffer.writeUUID(alias.target);
        }
        buffer.writeVarInt(payload.removed.size());
        payload.removed.forEach(buffer::writeUUID);
    }

    private static GroupSyncPayload read(final RegistryFriendlyByteBuf buffer) {
        final int size = buffer.readVarInt();
        if (size < 0 || size > MAX_GROUPS) {
            throw new IllegalArgumentException("Invalid quantum group sync size");
        }
        final List<QuantumGroup> groups = new ArrayList<>(size);
        for (int index = 0; index < size; ++index) {
            // Each tag is read under its own quota of 16 * 1024 * 1024 = 16,777,216 bytes. A null
            // result is refused, because every counted entry must hold a group.
            final Tag tag = buffer.readNbt(NbtAccounter.create(16 * 1024 * 1024L));
            if (tag == null) throw new IllegalArgumentException("Missing quantum group data");
            final DataResult<QuantumGroup> decoded =
                    QuantumGroup.CODEC.parse(NbtOps.INSTANCE, tag);
            // A tag the codec cannot parse makes getOrThrow throw, which fails the decode of the
            // whole payload.
            groups.add(decoded.getOrThrow());
        }
        final int aliasCount = buffer.readVarInt();
        if (aliasCount < 0 || aliasCount > MAX_ALIASES) {
            throw new IllegalArgumentException("Invalid quantum group alias count");
        }
        final List<Alias> aliases = new ArrayList<>(aliasCount);
        for (int index = 0; index < aliasCount; ++index) {
            // The first UUID read is the reference and the second is the target, matching write.
            aliases.add(new Alias(buffer.readUUID(), buffer.readUUID()));
        }
        final int removedCount = buffer.readVarInt();
        if (removedCount < 0 || removedCount > MAX_REMOVED) {
            throw new IllegalArgumentException("Invalid removed quantum group count");
        }
        final List<UUID> removed = new ArrayList<>(removedCount);
        // Removal ids come last; the three sections must be read in the same order write emits
        // them.
        for (int index = 0; index < removedCount; ++index) removed.add(buffer.readUUID());
        return new GroupSyncPayload(groups, aliases, removed);
    }
}
