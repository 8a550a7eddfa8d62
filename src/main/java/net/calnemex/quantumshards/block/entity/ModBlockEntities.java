/*
 * Holds the mod's two block entity types in static slots. For each type, a create method builds it
 * for one block, a bind method stores it once, and an accessor returns it. Bind must run before
 * any accessor call, and the block entity constructors make that call.
 */
package net.calnemex.quantumshards.block.entity;

import java.util.Objects;
import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities {
	private static BlockEntityType<QuantumShardBlockEntity> QUANTUM_SHARD;
	private static BlockEntityType<NomaiTextBlockEntity> NOMAI_TEXT;

	private ModBlockEntities() {
	}

	public static BlockEntityType<QuantumShardBlockEntity> createQuantumShard(Block block) {
		return new BlockEntityType<>(QuantumShardBlockEntity::new, Set.of(block));
	}

	public static void bindQuantumShard(BlockEntityType<QuantumShardBlockEntity> type) {
		Objects.requireNonNull(type, "type");
		// Binding the same instance again is accepted. Only a different type after the first one
		// throws.
		if (QUANTUM_SHARD != null && QUANTUM_SHARD != type) {
			throw new IllegalStateException("Quantum shard block entity type was bound twice");
		}
		QUANTUM_SHARD = type;
	}

	public static BlockEntityType<QuantumShardBlockEntity> quantumShard() {
		// Fails with a message instead of returning null when asked before binding, for example if
		// a shard entity is built before registration.
		return Objects.requireNonNull(QUANTUM_SHARD, "Quantum shard block entity type is not registered yet");
	}

	public static BlockEntityType<NomaiTextBlockEntity> createNomaiText(Block block) {
		return new BlockEntityType<>(NomaiTextBlockEntity::new, Set.of(block));
	}

	public static void bindNomaiText(BlockEntityType<NomaiTextBlockEntity> type) {
		Objects.requireNonNull(type, "type");
		if (NOMAI_TEXT != null && NOMAI_TEXT != type) {
			throw new IllegalStateException("Nomai text block entity type was bound twice");
		}
		NOMAI_TEXT = type;
	}

	public static BlockEntityType<NomaiTextBlockEntity> nomaiText() {
		return Objects.requireNonNull(NOMAI_TEXT, "Nomai text block entity type is not registered yet");
	}
}
