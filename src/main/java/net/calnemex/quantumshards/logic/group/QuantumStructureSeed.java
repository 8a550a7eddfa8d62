/*
 * Describes a shard group that a structure places before any group exists: a group id plus
 * arrangements that must all hold the same total shard count. The seed is stored under one data
 * key, either in level data or inside an item's quantum shard block entity component. install
 * reuses the group already stored in the server-wide store for that id, or builds one from the
 * arrangements in the current dimension and stores it. installFromItem does the same from an item,
 * then strips the seed from the item so only a group reference stays on it.
 */
package net.calnemex.quantumshards.logic.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.calnemex.quantumshards.block.entity.ModBlockEntities;
import net.calnemex.quantumshards.item.QuantumShardStackData;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The codec accepts exactly five arrangements, but the constructor does not check how many there
 * are.
 */
public record QuantumStructureSeed(UUID groupId, List<Arrangement> arrangements) {
	public static final String DATA_KEY = "structure_quantum_group";

	public static final Codec<QuantumStructureSeed> CODEC =
		RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.CODEC.fieldOf("group_id").forGetter(QuantumStructureSeed::groupId),
			Arrangement.CODEC.listOf(5, 5).fieldOf("arrangements").forGetter(QuantumStructureSeed::arrangements)).apply(instance, QuantumStructureSeed::new));

	/**
	 * List.copyOf rejects null elements, and getFirst throws on an empty list, so a seed always
	 * has at least one arrangement. Totals of 3,3,3,3,3 pass; totals of 3,3,2 or 0,0,0 throw.
	 */
	public QuantumStructureSeed {
		arrangements = List.copyOf(arrangements);
		int total = arrangements.getFirst().totalCount();
		if (total < 1 || arrangements.stream().anyMatch(arrangement -> arrangement.totalCount() != total)) {
			throw new IllegalArgumentException("Every seeded arrangement must contain the same positive shard count");
		}
	}

	public static Optional<QuantumStructureSeed> load(ValueInput input) {
		return input.read(DATA_KEY, CODEC);
	}

	/**
	 * Returns empty when the stack has no block entity data, or when that data belongs to any
	 * block entity type other than the quantum shard.
	 */
	public static Optional<QuantumStructureSeed> fromItem(ItemStack stack) {
		TypedEntityData<BlockEntityType<?>> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
		if (data == null || data.type() != ModBlockEntities.quantumShard()) {
			return Optional.empty();
		}
		return data.copyTagWithoutId().read(DATA_KEY, CODEC);
	}

	public void save(ValueOutput output) {
		output.store(DATA_KEY, CODEC, this);
	}

	/**
	 * The group reference is written before the seed is merged in, so the item carries both until
	 * installFromItem removes the seed.
	 */
	public void saveToItem(ItemStack stack) {
		new QuantumGroupReference(groupId).saveToItem(stack);
		CompoundTag data = new CompoundTag();
		data.store(DATA_KEY, CODEC, this);
		QuantumShardStackData.mergeBlockEntityData(stack, data);
	}

	/** Returns the stored canonical group for this id, or materialises and stores a new one. */
	public QuantumGroup install(ServerLevel level) {
		QuantumGroupStore store = QuantumGroupStore.get(level.getServer());
		// The arrangements are only materialised when no canonical group is found, so a second
		// install for the same id returns the stored group and builds nothing.
		return store.findCanonical(groupId).orElseGet(() -> store.put(toGroup(level.dimension())));
	}

	public static Optional<QuantumGroup> installFromItem(ServerLevel level, ItemStack stack) {
		Optional<QuantumStructureSeed> seed = fromItem(stack);
		if (seed.isEmpty()) {
			return Optional.empty();
		}
		// The group is installed before the seed data is removed, so a failing install leaves the
		// item unchanged.
		QuantumGroup group = seed.get().install(level);
		QuantumShardStackData.removeBlockEntityData(stack, DATA_KEY);
		// This uses the stored group's id, which the canonical lookup may return in place of the
		// seed's own id.
		new QuantumGroupReference(group.id()).saveToItem(stack);
		return Optional.of(group);
	}

	private QuantumGroup toGroup(ResourceKey<Level> dimension) {
		List<QuantumArrangement> materialized = arrangements.stream()
			.map(arrangement -> arrangement.materialize(dimension)).toList();
		// The first materialised arrangement is passed separately from the rest, so the order of
		// arrangements matters.
		return new QuantumGroup(groupId, 0L,
			materialized.subList(1, materialized.size()), materialized.getFirst());
	}

	public record Arrangement(List<Placement> placements) {
		/**
		 * Each arrangement holds between 1 and 1024 placements when decoded.
		 */
		private static final Codec<Arrangement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Placement.CODEC.listOf(1, 1024).fieldOf("placements").forGetter(Arrangement::placements))
			.apply(instance, Arrangement::new));

		public Arrangement {
			placements = List.copyOf(placements);
		}

		private int totalCount() {
			return placements.stream().mapToInt(Placement::count).sum();
		}

		private QuantumArrangement materialize(ResourceKey<Level> dimension) {
			return new QuantumArrangement(placements.stream()
				.map(placement -> placement.materialize(dimension)).toList());
		}
	}

	/**
	 * An inventorySlot of -1, which is the codec default when the field is absent, marks a
	 * placement as a block. Any slot of 0 or more marks an inventory placement. The codec rejects
	 * counts below 1.
	 */
	public record Placement(int count, BlockPos position, int inventorySlot) {
		private static final Codec<Placement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.intRange(1, Integer.MAX_VALUE).fieldOf("count").forGetter(Placement::count),
			BlockPos.CODEC.fieldOf("position").forGetter(Placement::position),
			Codec.INT.optionalFieldOf("inventory_slot", -1).forGetter(Placement::inventorySlot))
			.apply(instance, Placement::new));

		public Placement {
			position = position.immutable();
			if (inventorySlot < -1) {
				throw new IllegalArgumentException("Seeded inventory slot cannot be below -1");
			}
			// For example, Placement(1, pos, -1) is a valid block, Placement(4, pos, 2) is a valid
			// inventory stack, and Placement(2, pos, -1) throws.
			if (inventorySlot < 0 && count != 1) {
				throw new IllegalArgumentException("A seeded block placement must contain exactly one shard");
			}
		}

		public static Placement block(BlockPos position) {
			return new Placement(1, position, -1);
		}

		public static Placement inventory(int count, BlockPos position, int slot) {
			return new Placement(count, position, slot);
		}

		private QuantumPlacement materialize(ResourceKey<Level> dimension) {
			if (inventorySlot < 0) {
				return new QuantumPlacement(1, dimension, new QuantumShardDestination.Block(position));
			}
			// An inventory placement points at a block container listed by its single position and
			// keeps its count and slot.
			QuantumShardDestination destination = new QuantumShardDestination.Inventory(
				new QuantumShardInventoryLocation.BlockContainer(List.of(position)));
			return new QuantumPlacement(count, dimension, destination, inventorySlot);
		}
	}
}
