/*
 * Carries a server-to-client snapshot, numbered by a non-negative sequence, of quantum stacks at
 * menu coordinates. Each stack has a group id and revision, a size, a visibility flag, two
 * four-bit hypothetical masks and a list of candidate slots, each with its own index and flag. The
 * nested records check their fields in their constructors, and the outer constructor also caps the
 * shard count and the total number of candidates across all shards. read checks each value as it
 * arrives and throws DecoderException before any record is built. write emits the same fields in
 * the same order, with candidate indices shifted by one.
 */
package net.calnemex.quantumshards.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.logic.QuantumShardLimits;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-bound snapshot of the visibility of quantum stacks in a player's menus.
 *
 * <p>The payload carries sequence and revision counters, group identifiers, stack sizes,
 * visibility flags and menu-slot coordinates.</p>
 */
public record InventoryVisibilityPayload(
        long sequence,
        List<ShardObservation> shards
) implements CustomPacketPayload {
    /**
     * There is a cap on shards per packet, and candidates have both a per-shard cap and a
     * per-packet total. A packet holding MAX_SHARDS_PER_PACKET shards can therefore average at
     * most 16,384 / 1,024 = 16 candidates per shard.
     */
    public static final int MAX_SHARDS_PER_PACKET = 1_024;
    public static final int MAX_CANDIDATES_PER_SHARD = 1_024;
    public static final int MAX_CANDIDATES_PER_PACKET = 16_384;
    /**
     * Only the low four bits may be set in either world mask, so 0b1_0000 is refused while 0b1010
     * passes.
     */
    private static final int VALID_WORLD_HYPOTHETICAL_MASK = 0b1111;

    public static final Type<InventoryVisibilityPayload> TYPE =
            new Type<>(QuantumShards.id("inventory_visibility"));
    public static final StreamCodec<RegistryFriendlyByteBuf, InventoryVisibilityPayload> STREAM_CODEC =
            StreamCodec.of(InventoryVisibilityPayload::write, InventoryVisibilityPayload::read);

    public InventoryVisibilityPayload {
        Objects.requireNonNull(shards, "shards");
        // Summed as a long over all shards before the limit check; a null shard makes this throw
        // NullPointerException.
        final long candidateCount = shards.stream().mapToLong(shard -> shard.candidates.size()).sum();
        if (sequence < 0
                || shards.size() > MAX_SHARDS_PER_PACKET
                || candidateCount > MAX_CANDIDATES_PER_PACKET) {
            throw new IllegalArgumentException("Invalid inventory visibility snapshot");
        }
        shards = List.copyOf(shards);
    }

    @Override
    public Type<InventoryVisibilityPayload> type() {
        return TYPE;
    }

    private static void write(
            final RegistryFriendlyByteBuf buffer,
            final InventoryVisibilityPayload payload
    ) {
        buffer.writeVarLong(payload.sequence);
        buffer.writeVarInt(payload.shards.size());
        for (final ShardObservation shard : payload.shards) {
            writeLocator(buffer, shard.source);
            buffer.writeUUID(shard.groupId);
            buffer.writeVarLong(shard.revision);
            buffer.writeVarInt(shard.stackSize);
            buffer.writeBoolean(shard.visible);
            // The masks go out as single bytes. The constructor has already limited them to four
            // bits, so read's unsigned byte returns them unchanged.
            buffer.writeByte(shard.worldKnownMask);
            buffer.writeByte(shard.worldVisibleMask);
            buffer.writeVarInt(shard.candidates.size());
            for (final CandidateObservation candidate : shard.candidates) {
                writeLocator(buffer, candidate.slot);
                // Stored as index + 1, so -1 becomes 0 and index 2 becomes 3, keeping every value
                // non-negative for readUnsignedByte.
                buffer.writeByte(candidate.hypotheticalIndex + 1);
                buffer.writeBoolean(candidate.visible);
            }
        }
    }

    private static InventoryVisibilityPayload read(final RegistryFriendlyByteBuf buffer) {
        final long sequence = buffer.readVarLong();
        final int shardCount = buffer.readVarInt();
        // The sequence and shard count are checked before any list is allocated.
        if (sequence < 0 || shardCount < 0 || shardCount > MAX_SHARDS_PER_PACKET) {
            throw new DecoderException("Invalid inventory visibility snapshot");
        }

        final List<ShardObservation> shards = new ArrayList<>(shardCount);
        int totalCandidates = 0;
        for (int shardIndex = 0; shardIndex < shardCount; ++shardIndex) {
            final SlotLocator source = readLocator(buffer);
            final UUID groupId = buffer.readUUID();
            final long revision = buffer.readVarLong();
            final int stackSize = buffer.readVarInt();
            final boolean visible = buffer.readBoolean();
            final int worldKnownMask = buffer.readUnsignedByte();
            final int worldVisibleMask = buffer.readUnsignedByte();
            final int candidateCount = buffer.readVarInt();
            // All fields of the shard are read before this check. Because || stops at the first
            // failure, the running candidate total grows only when every earlier condition passes;
            // any failure throws anyway. Each shard adds at most MAX_CANDIDATES_PER_SHARD, so the
            // int total cannot overflow before it exceeds the packet limit.
            if (revision < 0 || stackSize < 1 || stackSize > QuantumShardLimits.MAX_STACK_SIZE
                    || (worldKnownMask & ~VALID_WORLD_HYPOTHETICAL_MASK) != 0
                    || (worldVisibleMask & ~VALID_WORLD_HYPOTHETICAL_MASK) != 0
                    || candidateCount < 0 || candidateCount > MAX_CANDIDATES_PER_SHARD
                    || (totalCandidates += candidateCount) > MAX_CANDIDATES_PER_PACKET) {
                throw new DecoderException("Invalid inventory shard observation");
            }

            final List<CandidateObservation> candidates = new ArrayList<>(candidateCount);
            for (int candidateIndex = 0; candidateIndex < candidateCount; ++candidateIndex) {
                final SlotLocator slot = readLocator(buffer);
                // Indices are sent shifted by one so that -1 fits in an unsigned byte.
                final int storedHypotheticalIndex = buffer.readUnsignedByte() - 1;
                if (storedHypotheticalIndex < -1 || storedHypotheticalIndex >= QuantumShardLimits.MAX_HYPOTHETICALS) {
                    throw new DecoderException("Invalid inventory candidate index");
                }
                // The visibility flag is read inside this constructor call, after the index,
                // matching write's order of locator, index and flag.
                candidates.add(new CandidateObservation(
                        slot,
                        storedHypotheticalIndex,
                        buffer.readBoolean()));
            }
            shards.add(new ShardObservation(
                    source,
                    groupId,
                    revision,
                    stackSize,
                    visible,
                    worldKnownMask,
                    worldVisibleMask,
                    candidates));
        }
        // The outer constructor checks the limits again and makes the shard list immutable.
        return new InventoryVisibilityPayload(sequence, shards);
    }

    private static void writeLocator(final RegistryFriendlyByteBuf buffer, final SlotLocator locator) {
        buffer.writeVarInt(locator.containerId);
        buffer.writeVarInt(locator.menuSlot);
    }

    /**
     * Negative values are refused here with DecoderException, before SlotLocator's own check could
     * throw IllegalArgumentException.
     */
    private static SlotLocator readLocator(final RegistryFriendlyByteBuf buffer) {
        final int containerId = buffer.readVarInt();
        final int menuSlot = buffer.readVarInt();
        if (containerId < 0 || menuSlot < 0) {
            throw new DecoderException("Invalid inventory slot locator");
        }
        return new SlotLocator(containerId, menuSlot);
    }

    /**
     * Observed facts about one quantum stack.
     *
     * <p>{@link #worldKnownMask} and {@link #worldVisibleMask} hold one bit per hypothetical
     * (four in total); the visible mask is limited to the known bits.
     */
    public record ShardObservation(
            SlotLocator source,
            UUID groupId,
            long revision,
            int stackSize,
            boolean visible,
            int worldKnownMask,
            int worldVisibleMask,
            List<CandidateObservation> candidates
    ) {
        /**
         * These range checks match read's, so a decoded shard and one built on the server obey the
         * same limits.
         */
        public ShardObservation {
            Objects.requireNonNull(source, "source");
            Objects.requireNonNull(groupId, "groupId");
            Objects.requireNonNull(candidates, "candidates");
            if (revision < 0
                    || stackSize < 1
                    || stackSize > QuantumShardLimits.MAX_STACK_SIZE
                    || (worldKnownMask & ~VALID_WORLD_HYPOTHETICAL_MASK) != 0
                    || (worldVisibleMask & ~VALID_WORLD_HYPOTHETICAL_MASK) != 0
                    || candidates.size() > MAX_CANDIDATES_PER_SHARD) {
                throw new IllegalArgumentException("Invalid inventory shard observation");
            }
            // Visible bits that are not also known are cleared rather than rejected: known 0b0101
            // with visible 0b0111 stores visible as 0b0101.
            worldVisibleMask &= worldKnownMask;
            // Immutable copy; the size check above runs on the caller's list first.
            candidates = List.copyOf(candidates);
        }
    }

    /**
     * A candidate menu slot with its hypothetical index, from -1 to 3.
     */
    public record CandidateObservation(
            SlotLocator slot,
            int hypotheticalIndex,
            boolean visible
    ) {
        public CandidateObservation {
            Objects.requireNonNull(slot, "slot");
            // The same range that read enforces; -1 is the only negative index allowed.
            if (hypotheticalIndex < -1 || hypotheticalIndex >= QuantumShardLimits.MAX_HYPOTHETICALS) {
                throw new IllegalArgumentException("Invalid inventory candidate index");
            }
        }
    }

    /**
     * A menu coordinate: a container id and a menu-slot index.
     */
    public record SlotLocator(
            int containerId,
            int menuSlot
    ) {
        public SlotLocator {
            if (containerId < 0 || menuSlot < 0) {
                throw new IllegalArgumentException("Invalid inventory slot locator");
            }
        }
    }
}
