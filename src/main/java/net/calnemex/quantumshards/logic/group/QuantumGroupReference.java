/*
 * Wraps a group UUID that is saved as an "id" value under a "quantum_group" child. That child
 * lives in a value tree or in an item's block-entity-data component. Item data is read only when
 * the component's block entity type is the quantum shard type. matches compares a stack's count
 * and its group after both ids are resolved to their canonical form in the store.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.calnemex.quantumshards.block.entity.ModBlockEntities;
import net.calnemex.quantumshards.item.QuantumShardStackData;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public record QuantumGroupReference(UUID groupId) {
	private static final String DATA_KEY = "quantum_group";

	public QuantumGroupReference {
		Objects.requireNonNull(groupId, "groupId");
	}

	public static Optional<QuantumGroupReference> load(ValueInput input) {
		// A missing child or a missing id yields an empty Optional.
		return input.child(DATA_KEY).flatMap(value -> value.read("id", UUIDUtil.CODEC))
				.map(QuantumGroupReference::new);
	}

	public void save(ValueOutput output) {
		output.child(DATA_KEY).store("id", UUIDUtil.CODEC, groupId);
	}

	public static Optional<QuantumGroupReference> fromItem(ItemStack stack) {
		TypedEntityData<BlockEntityType<?>> entityData = itemDataComponent(stack);
		if (entityData == null) {
			return Optional.empty();
		}
		// The entity type id is left out of the copied tag, and a missing "quantum_group" compound
		// gives an empty result.
		return entityData.copyTagWithoutId().getCompound(DATA_KEY)
				.flatMap(data -> data.read("id", UUIDUtil.CODEC)).map(QuantumGroupReference::new);
	}

	public static boolean isPresentOn(ItemStack stack) {
		return fromItem(stack).isPresent();
	}

	/** Stamps only the stable reference into the item's entity-data component. */
	public void saveToItem(ItemStack stack) {
		CompoundTag reference = new CompoundTag();
		reference.store("id", UUIDUtil.CODEC, groupId);
		// The update carries only the "quantum_group" key, holding the id.
		CompoundTag update = new CompoundTag();
		update.put(DATA_KEY, reference);
		QuantumShardStackData.mergeBlockEntityData(stack, update);
	}

	/** Compares the stack count and the canonical group the stack refers to. */
	public static boolean matches(ItemStack stack, int count, MinecraftServer server, UUID groupId) {
		QuantumGroupStore store = QuantumGroupStore.get(server);
		UUID canonical = store.canonicalId(groupId);
		// Resolving both ids through canonicalId lets two different ids match whenever the store
		// maps them to the same canonical group. The stack's count must also equal count exactly.
		return stack.getCount() == count && fromItem(stack).map(QuantumGroupReference::groupId)
				.map(store::canonicalId).filter(canonical::equals).isPresent();
	}

	private static @Nullable TypedEntityData<BlockEntityType<?>> itemDataComponent(ItemStack stack) {
		TypedEntityData<BlockEntityType<?>> entityData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
		// Components of any other block entity type are treated as absent, so fromItem returns
		// empty for them.
		return entityData != null && entityData.type() == ModBlockEntities.quantumShard() ? entityData : null;
	}
}
