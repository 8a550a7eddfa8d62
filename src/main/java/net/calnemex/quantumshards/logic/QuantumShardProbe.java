/*
 * Identifies a shard in the world either by block position or by item entity UUID together with a
 * last known position. `chunkPosition` gives a block position for either case: the block itself,
 * or the block that contains the item's coordinates.
 */
package net.calnemex.quantumshards.logic;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * World location of a quantum shard.
 */
public sealed interface QuantumShardProbe permits QuantumShardProbe.Block, QuantumShardProbe.Item {
	BlockPos chunkPosition();

	/**
	 * Addresses a quantum shard by block position.
	 */
	public record Block(BlockPos position) implements QuantumShardProbe {
		public Block {
			// Storing an immutable copy keeps a mutable position passed in from changing the
			// record afterwards.
			position = position.immutable();
		}

		@Override
		public BlockPos chunkPosition() {
			return position;
		}
	}

	public record Item(UUID entityUuid, Vec3 position) implements QuantumShardProbe {
		public Item {
			Objects.requireNonNull(entityUuid, "entityUuid");
			Objects.requireNonNull(position, "position");
			// Non-finite coordinates are rejected here, since `chunkPosition` would otherwise have
			// to convert them with `BlockPos.containing`.
			if (!Double.isFinite(position.x()) || !Double.isFinite(position.y())
					|| !Double.isFinite(position.z())) {
				throw new IllegalArgumentException("Quantum shard item position must be finite");
			}
		}

		@Override
		public BlockPos chunkPosition() {
			return BlockPos.containing(position);
		}

		@Override
		public boolean equals(Object other) {
			// Equality and hash use only the UUID, so the same entity seen at (0,64,0) and at
			// (10,64,0) gives equal probes; the position is ignored when comparing.
			return this == other || other instanceof Item item && entityUuid.equals(item.entityUuid);
		}

		@Override
		public int hashCode() {
			return entityUuid.hashCode();
		}
	}
}
