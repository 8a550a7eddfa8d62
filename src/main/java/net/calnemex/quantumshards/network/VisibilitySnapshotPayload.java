/*
 * Carries a client's report, numbered by sequence, of which shard probes it knows and sees, and
 * which inventory slots hold shard candidates. The stream codec writes each field in a fixed
 * order, and read decodes them in the same order. Read checks every count and range before it
 * allocates or builds anything. The compact constructors of the nested records repeat those
 * checks, so payloads decoded from the wire and payloads built locally follow the same limits. A
 * locator tags each observation as a block position, an item entity id or a group UUID.
 */
package net.calnemex.quantumshards.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.logic.QuantumShardLimits;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VisibilitySnapshotPayload(
        long sequence, boolean guiCovered, List<ShardObservation> shards
) implements CustomPacketPayload {
    public static final int MAX_SHARDS_PER_PACKET = 1024;
    public static final int MAX_INVENTORY_SLOTS_PER_SHARD = 1024;
    /**
     * The packet-wide cap is 16 × 1024, so at most 16 shards can each carry the full per-shard
     * maximum of slots.
     */
    public static final int MAX_INVENTORY_SLOTS_PER_PACKET = 16_384;
    /**
     * Probe masks may use only the five low bits, for probe indices 0 to 4. A mask with any higher
     * bit set is rejected.
     */
    private static final int VALID_PROBE_MASK = 0b11111;

    public static final Type<VisibilitySnapshotPayload> TYPE =
            new Type<>(QuantumShards.id("visibility_snapshot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VisibilitySnapshotPayload> STREAM_CODEC = StreamCodec.of(
            VisibilitySnapshotPayload::write, VisibilitySnapshotPayload::read);

    public VisibilitySnapshotPayload {
        // Slot counts are summed as a long, so a large number of big lists cannot overflow the
        // total before the limit check.
        long inventorySlots = shards.stream()
                .mapToLong(shard -> shard.inventoryCandidates().size())
                .sum();
        if (sequence < 0
                || shards.size() > MAX_SHARDS_PER_PACKET
                || inventorySlots > MAX_INVENTORY_SLOTS_PER_PACKET) {
            throw new IllegalArgumentException("Invalid visibility snapshot");
        }
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list have no
        // effect here. It also throws on null elements.
        shards = List.copyOf(shards);
    }

    @Override
    public Type<VisibilitySnapshotPayload> type() {
        return TYPE;
    }

    /**
     * The field order here must match read exactly. The else branch can cast to Group because the
     * sealed interface allows only the three locator kinds.
     */
    private static void write(RegistryFriendlyByteBuf buffer, VisibilitySnapshotPayload payload) {
        buffer.writeVarLong(payload.sequence);
        buffer.writeBoolean(payload.guiCovered);
        buffer.writeVarInt(payload.shards.size());
        for (var shard : payload.shards) {
            if (shard.locator() instanceof ShardLocator.Block block) {
                // Tag bytes 0, 1 and 2 select Block, Item and Group; read rejects any other tag.
                buffer.writeByte(0);
                buffer.writeBlockPos(block.position());
            } else if (shard.locator() instanceof ShardLocator.Item item) {
                buffer.writeByte(1);
                buffer.writeVarInt(item.entityId());
            } else {
                buffer.writeByte(2);
                buffer.writeUUID(((ShardLocator.Group) shard.locator()).groupId());
            }
            buffer.writeUUID(shard.groupId());
            buffer.writeVarLong(shard.revision());
            // Each mask fits in one byte because the constructor limits it to five bits.
            buffer.writeByte(shard.knownMask());
            buffer.writeByte(shard.visibleMask());
            buffer.writeVarInt(shard.inventoryCandidates().size());
            for (var inventory : shard.inventoryCandidates()) {
                buffer.writeByte(inventory.hypotheticalIndex());
                buffer.writeVarInt(inventory.stackSize());
                buffer.writeVarInt(inventory.slot().containerId());
                buffer.writeVarInt(inventory.slot().menuSlot());
                buffer.writeBoolean(inventory.visible());
            }
        }
    }

    private static VisibilitySnapshotPayload read(RegistryFriendlyByteBuf buffer) {
        long sequence = buffer.readVarLong();
        boolean guiCovered = buffer.readBoolean();
        int count = buffer.readVarInt();
        // A varlong can decode to a negative value, so the sequence is checked here as well as in
        // the constructor.
        if (sequence < 0
                || count < 0
                || count > MAX_SHARDS_PER_PACKET) {
            throw new DecoderException("Invalid quantum shard visibility snapshot");
        }
        // The count is bounded before this allocation, so a large value from the wire cannot size
        // the list.
        List<ShardObservation> shards = new ArrayList<>(count);
        int totalInventoryCandidates = 0;
        for (int index = 0; index < count; index++) {
            // The tag is read as an unsigned byte (0 to 255), and anything other than 0, 1 or 2 is
            // rejected.
            int locatorType = buffer.readUnsignedByte();
            ShardLocator locator;
            if (locatorType == 0) {
                locator = new ShardLocator.Block(buffer.readBlockPos());
            } else if (locatorType == 1) {
                locator = new ShardLocator.Item(buffer.readVarInt());
            } else if (locatorType == 2) {
                locator = new ShardLocator.Group(buffer.readUUID());
            } else {
                throw new DecoderException("Invalid quantum shard locator");
            }
            UUID groupId = buffer.readUUID();
            long revision = buffer.readVarLong();
            int knownMask = buffer.readUnsignedByte();
            int visibleMask = buffer.readUnsignedByte();
            int inventorySlots = buffer.readVarInt();
            if (revision < 0
                    || (knownMask & ~VALID_PROBE_MASK) != 0
                    || (visibleMask & ~VALID_PROBE_MASK) != 0
                    || inventorySlots < 0
                    || inventorySlots > MAX_INVENTORY_SLOTS_PER_SHARD
                    || (totalInventoryCandidates += inventorySlots) > MAX_INVENTORY_SLOTS_PER_PACKET) {
                throw new DecoderException("Invalid quantum shard observation");
            }
            List<InventoryCandidateObservation> inventoryCandidates = new ArrayList<>(inventorySlots);
            for (int candidate = 0; candidate < inventorySlots; candidate++) {
                // The index is read unsigned and so is never negative, which leaves only the upper
                // bound to check.
                int hypotheticalIndex = buffer.readUnsignedByte();
                int stackSize = buffer.readVarInt();
                int containerId = buffer.readVarInt();
                int menuSlot = buffer.readVarInt();
                if (hypotheticalIndex >= QuantumShardLimits.MAX_HYPOTHETICALS
                        || stackSize < 1
                        || stackSize > QuantumShardLimits.MAX_STACK_SIZE
                        || containerId < 0
                        || menuSlot < 0) {
                    throw new DecoderException("Invalid quantum shard inventory observation");
                }
                inventoryCandidates.add(new InventoryCandidateObservation(
                        hypotheticalIndex,
                        stackSize,
                        new InventoryVisibilityPayload.SlotLocator(containerId, menuSlot),
                        buffer.readBoolean()));
            }
            shards.add(new ShardObservation(
                    locator, groupId, revision, knownMask, visibleMask, inventoryCandidates));
        }
        // The record constructor checks these values again and copies the list.
        return new VisibilitySnapshotPayload(sequence, guiCovered, shards);
    }

    public sealed interface ShardLocator
            permits ShardLocator.Block, ShardLocator.Item, ShardLocator.Group {

        record Block(BlockPos position) implements ShardLocator {
            public Block {
                // immutable() makes sure the stored position cannot change if a mutable BlockPos
                // was passed in.
                position = position.immutable();
            }
        }

        record Item(int entityId) implements ShardLocator {
            public Item {
                // A negative id read from the wire fails here with IllegalArgumentException rather
                // than DecoderException.
                if (entityId < 0) {
                    throw new IllegalArgumentException("Invalid quantum shard item entity id");
                }
            }
        }

        record Group(UUID groupId) implements ShardLocator {
            public Group {
                Objects.requireNonNull(groupId, "groupId");
            }
        }
    }

    public record ShardObservation(
            ShardLocator locator, UUID groupId, long revision,
            int knownMask, int visibleMask, List<InventoryCandidateObservation> inventoryCandidates
    ) {
        public ShardObservation {
            Objects.requireNonNull(locator, "locator");
            Objects.requireNonNull(groupId, "groupId");
            Objects.requireNonNull(inventoryCandidates, "inventoryCandidates");
            if (revision < 0
                    || (knownMask & ~VALID_PROBE_MASK) != 0
                    || (visibleMask & ~VALID_PROBE_MASK) != 0
                    || inventoryCandidates.size() > MAX_INVENTORY_SLOTS_PER_SHARD) {
                throw new IllegalArgumentException("Invalid quantum shard observation");
            }
            // A probe can only be visible if it is known. Example: known 0b00011 and visible
            // 0b00110 leave visible as 0b00010.
            visibleMask &= knownMask;
            inventoryCandidates = List.copyOf(inventoryCandidates);
        }

        public boolean isKnown(int probeIndex) {
            // Both masks are limited to five bits, so indices 5 to 31 always test false.
            return (this.knownMask & (1 << probeIndex)) != 0;
        }

        public boolean isVisible(int probeIndex) {
            return (this.visibleMask & (1 << probeIndex)) != 0;
        }
    }

    public record InventoryCandidateObservation(
            int hypotheticalIndex, int stackSize, InventoryVisibilityPayload.SlotLocator slot, boolean visible
    ) {
        public InventoryCandidateObservation {
            // These are the same bounds read checks, so locally built candidates are held to the
            // wire limits.
            if (hypotheticalIndex < 0 || hypotheticalIndex >= QuantumShardLimits.MAX_HYPOTHETICALS) {
                throw new IllegalArgumentException("Invalid quantum shard inventory hypothetical index");
            }
            if (stackSize < 1 || stackSize > QuantumShardLimits.MAX_STACK_SIZE) {
                throw new IllegalArgumentException("Invalid quantum shard inventory stack size");
            }
            Objects.requireNonNull(slot, "slot");
        }
    }
}
