/*
 * Builds a plan that turns a group's arrangement into real blocks, item entities and inventory
 * stacks. `prepare` checks each placement and queues one action per placement it accepts; it
 * returns no plan at all if any placement fails. The checks share two reservation sets within one
 * call, so no two placements can claim the same item entity or inventory slot. `apply` runs the
 * queued actions in order, and each action re-reads the world afterwards and throws an
 * `AssertionError` if the change did not take. `deactivate` undoes the live objects of existing
 * manifestations.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardContainerSlots;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryController;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.QuantumShardItemEntities;
import net.calnemex.quantumshards.logic.QuantumShardItemEntityController;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jetbrains.annotations.Nullable;

/// Checks that every placement can become real before activation and queues the actions that
/// materialize it.
final class QuantumMaterializationPlan {
	/**
	 * Kept in the order the placements were prepared and copied into an unmodifiable list, so
	 * `apply` runs exactly what `prepare` queued.
	 */
	private final List<Runnable> actions;

	private QuantumMaterializationPlan(List<Runnable> actions) {
		this.actions = List.copyOf(actions);
	}

	/**
	 * Returns null as soon as a placement names a dimension the server has not loaded or a prepare
	 * step refuses it, so callers never get a plan that covers only part of the arrangement.
	 * `hypotheticalIndex` only affects how empty inventory slots are chosen.
	 */
	@Nullable
	static QuantumMaterializationPlan prepare(MinecraftServer server, UUID groupId,
			QuantumArrangement arrangement, OptionalInt hypotheticalIndex) {
		List<Runnable> actions = new ArrayList<>();
		Set<UUID> reservedItems = new HashSet<>();
		Set<QuantumShardContainerSlots.SlotKey> reservedSlots = new HashSet<>();

		for (QuantumPlacement placement : arrangement.placements()) {
			ServerLevel level = server.getLevel(placement.dimension());
			if (level == null) return null;
			boolean prepared = switch (placement.destination()) {
				case QuantumShardDestination.Block block ->
					prepareBlock(actions, level, block, groupId);
				case QuantumShardDestination.Item item ->
					prepareItem(actions, reservedItems, server, level, item, placement, groupId,
						arrangement);
				case QuantumShardDestination.Inventory inventory ->
					prepareInventory(actions, reservedSlots, server, level, inventory, placement,
						groupId, arrangement, hypotheticalIndex);
			};
			if (!prepared) return null;
		}
		return new QuantumMaterializationPlan(actions);
	}

	/**
	 * A throwing action stops the remaining ones, and the actions that already ran stay applied.
	 */
	void apply() {
		actions.forEach(Runnable::run);
	}

	/**
	 * Each manifestation is handled by the type of its live object: a block is removed, an item
	 * entity is made dormant, and a slot is cleared and broadcast. A null live object, or one of
	 * any other type, is skipped.
	 */
	static void deactivate(MinecraftServer server, UUID groupId,
			List<QuantumManifestation> manifestations) {
		for (QuantumManifestation manifestation : manifestations) {
			Object live = manifestation.live();
			if (live instanceof QuantumShardBlockEntity block
					&& block.getLevel() instanceof ServerLevel level) {
				if (!level.removeBlock(block.getBlockPos(), false)) {
					throw failure(groupId, block.getBlockPos(),
						"the active block could not be removed");
				}
			} else if (live instanceof ItemEntity item) {
				// The controller stops tracking the item before it is made dormant. Dormancy is
				// then read back and checked.
				QuantumShardItemEntityController.forget(item);
				QuantumShardItemEntities.makeDormant(item, groupId);
				if (!QuantumShardItemEntities.isDormant(item)) {
					throw failure(groupId, item.getUUID(),
						"the active item rejected dormancy");
				}
			} else if (live instanceof Slot slot) {
				ItemStack former = slot.getItem();
				// The old stack is passed as the replaced item, so the slot sees a player-style
				// removal of it.
				slot.setByPlayer(ItemStack.EMPTY, former);
				if (!slot.getItem().isEmpty()) {
					throw failure(groupId, slot.index,
						"the active inventory slot could not be cleared");
				}
				if (slot.container instanceof Inventory inventory
						&& inventory.player.level() instanceof ServerLevel level) {
					// Uses the slot key recorded in the manifestation's key when there is one, and
					// otherwise derives a key from the slot itself.
					QuantumShardInventoryController.broadcast(level,
						manifestation.key() instanceof QuantumManifestationKey.Inventory inventoryKey
							? inventoryKey.slot()
							: QuantumShardContainerSlots.key(slot));
				}
			} else if (live instanceof QuantumShardInventoryLocation.ResolvedSlot resolved) {
				resolved.set(ItemStack.EMPTY);
				if (!resolved.container().getItem(resolved.slot()).isEmpty()) {
					throw failure(groupId, resolved.key(),
						"the active inventory slot could not be cleared");
				}
				// The broadcast is skipped when the manifestation's dimension is not loaded, but
				// the slot has already been cleared.
				ServerLevel level = server.getLevel(manifestation.dimension());
				if (level != null) QuantumShardInventoryController.broadcast(level, resolved.key());
			}
		}
	}

	/**
	 * An unloaded position is accepted without an action, which leaves that placement alone for
	 * now. Whether a shard already stands there is decided only when the action runs.
	 */
	private static boolean prepareBlock(List<Runnable> actions, ServerLevel level,
			QuantumShardDestination.Block destination, UUID groupId) {
		if (!level.isLoaded(destination.position())) return true;
		actions.add(() -> materializeBlock(level, destination.position(), groupId));
		return true;
	}

	private static boolean prepareItem(List<Runnable> actions, Set<UUID> reservedItems,
			MinecraftServer server, ServerLevel level,
			QuantumShardDestination.Item destination, QuantumPlacement placement, UUID groupId,
			QuantumArrangement arrangement) {
		// A second placement with the same entity UUID makes the whole plan fail.
		if (!reservedItems.add(destination.entityUuid())) return false;
		ItemEntity item = QuantumShardItemEntities.find(level, destination);
		// An item that cannot be found is acceptable only if its chunk is unloaded. Missing from a
		// loaded area is a failure.
		if (item == null) return !level.isLoaded(BlockPos.containing(destination.position()));
		// True when the stack's group reference resolves, through `canonicalId`, to `groupId`. For
		// example, a reference to an id that canonicalizes to `groupId` still counts.
		boolean groupItem = QuantumGroupReference.fromItem(item.getItem())
			.map(reference -> QuantumGroupStore.get(server).canonicalId(reference.groupId()))
			.map(groupId::equals)
			.orElse(false);
		// An active item is rejected unless it already belongs to this group. A dormant item
		// passes this check whatever it references.
		if (!QuantumShardItemEntities.isDormant(item) && !groupItem) return false;
		// The stack size must equal the placement's count exactly; a stack of 4 for a count of 5
		// fails.
		if (item.getItem().getCount() != placement.count()) return false;
		actions.add(() -> {
			QuantumShardItemEntities.activate(item, groupId);
			QuantumGroupRuntime.get(server).registerItem(item, groupId);
			if (QuantumShardItemEntities.isDormant(item)
					|| !QuantumGroupReference.matches(item.getItem(), placement.count(), server,
						groupId)) {
				throw failure(groupId, arrangement, "item anchor rejected activation");
			}
		});
		return true;
	}

	private static boolean prepareInventory(List<Runnable> actions,
			Set<QuantumShardContainerSlots.SlotKey> reservedSlots, MinecraftServer server,
			ServerLevel level, QuantumShardDestination.Inventory destination,
			QuantumPlacement placement, UUID groupId, QuantumArrangement arrangement,
			OptionalInt hypotheticalIndex) {
		// A location that does not resolve is accepted with nothing queued.
		QuantumShardInventoryLocation.Resolved resolved = destination.location().resolve(level)
			.orElse(null);
		if (resolved == null) return true;
		ItemStack snapshotStack = QuantumShardStacks.create(groupId, placement.count());
		// Update the inventory snapshot before choosing a slot.
		QuantumInventorySnapshots.get(server).update(level, destination.location(), resolved,
			snapshotStack);
		// Prefers the first unreserved slot, among those chosen by `inventorySlot`, that already
		// holds a matching stack, so an existing shard is reused instead of adding another.
		QuantumShardInventoryLocation.ResolvedSlot exact = resolved.slots(placement.inventorySlot())
			.stream()
			.filter(slot -> !reservedSlots.contains(slot.key()))
			.filter(slot -> QuantumGroupReference.matches(slot.container().getItem(slot.slot()),
				placement.count(), server, groupId))
			.findFirst()
			.orElse(null);
		QuantumShardInventoryLocation.ResolvedSlot target = exact;
		if (target == null) {
			// In hypothetical mode the candidate slots come from the controller's `hiddenSlots`;
			// otherwise they are the resolved slots reported empty for the snapshot stack.
			List<QuantumShardInventoryLocation.ResolvedSlot> emptySlots = hypotheticalIndex
				.isPresent()
					? QuantumShardInventoryController.hiddenSlots(level, groupId,
						hypotheticalIndex.getAsInt(), destination.location(), snapshotStack)
					: resolved.emptySlots(snapshotStack);
			List<QuantumShardInventoryLocation.ResolvedSlot> availableSlots = emptySlots
				.stream()
				.filter(slot -> !reservedSlots.contains(slot.key()))
				.toList();
			if (availableSlots.isEmpty()) return false;
			// Picks uniformly among the free candidates. With 3 candidates, `nextInt(3)` returns
			// 0, 1 or 2.
			target = availableSlots.get(level.getRandom().nextInt(availableSlots.size()));
		}
		// Reserving the slot here stops a later placement in the same plan from choosing it.
		reservedSlots.add(target.key());
		// Copied into an effectively final local so the lambda can capture it.
		QuantumShardInventoryLocation.ResolvedSlot selected = target;
		actions.add(() -> activateInventory(server, level, destination.location(), selected,
			snapshotStack, placement, groupId, arrangement));
		return true;
	}

	/**
	 * An empty slot receives the snapshot stack if it accepts it. An occupied slot must still
	 * match, and its stored group id is rewritten to `groupId` when it differs. The slot is then
	 * registered, read back and broadcast.
	 */
	private static void activateInventory(MinecraftServer server, ServerLevel level,
			QuantumShardInventoryLocation location,
			QuantumShardInventoryLocation.ResolvedSlot target, ItemStack snapshotStack,
			QuantumPlacement placement, UUID groupId, QuantumArrangement arrangement) {
		ItemStack targetStack = target.container().getItem(target.slot());
		if (targetStack.isEmpty()) {
			if (!target.canAccept(snapshotStack)) {
				throw failure(groupId, arrangement, "inventory slot rejected insertion");
			}
			target.set(snapshotStack);
		} else {
			if (!QuantumGroupReference.matches(targetStack, placement.count(), server, groupId)) {
				throw failure(groupId, arrangement,
					"inventory slot changed before activation");
			}
			QuantumGroupReference reference = QuantumGroupReference.fromItem(targetStack).orElseThrow();
			if (!reference.groupId().equals(groupId)) {
				new QuantumGroupReference(groupId).saveToItem(targetStack);
				target.container().setChanged();
			}
		}
		QuantumGroupRuntime.get(server).registerInventory(level, target, location, groupId);
		if (!QuantumGroupReference.matches(target.container().getItem(target.slot()),
			placement.count(), server, groupId)) {
			throw failure(groupId, arrangement, "inventory slot rejected activation");
		}
		QuantumShardInventoryController.broadcast(level, target.key());
	}

	private static void materializeBlock(ServerLevel level, BlockPos pos, UUID groupId) {
		// A place already holding this group's shard stays as it is; only a missing one materializes.
		if (level.getBlockEntity(pos) instanceof QuantumShardBlockEntity held && held.groupId()
				.map(QuantumGroupStore.get(level.getServer())::canonicalId).filter(groupId::equals).isPresent()) {
			QuantumGroupRuntime.get(level.getServer()).registerBlock(held, groupId);
			return;
		}
		BlockState current = level.getBlockState(pos);
		// A block that is just a fluid's legacy block is replaced with air without drops. Any
		// other non-air block is destroyed with its drops.
		if (!current.isAir()) {
			FluidState fluid = level.getFluidState(pos);
			boolean replaced = !fluid.isEmpty() && current.equals(fluid.createLegacyBlock())
				? level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)
				: level.destroyBlock(pos, true);
			if (!replaced) throw failure(groupId, pos, "the target block could not be destroyed");
		}
		Block block = QuantumShardStacks.block();
		if (!level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL)) {
			throw failure(groupId, pos, "the world rejected the block placement");
		}
		if (!(level.getBlockEntity(pos) instanceof QuantumShardBlockEntity entity)) {
			throw failure(groupId, pos, "the placed block has no quantum block entity");
		}
		// After placement the group is installed and registered, then re-read through
		// `canonicalId` to confirm the entity kept it.
		entity.installGroup(groupId);
		QuantumGroupRuntime.get(level.getServer()).registerBlock(entity, groupId);
		if (entity.groupId()
				.map(QuantumGroupStore.get(level.getServer())::canonicalId)
				.filter(groupId::equals)
				.isEmpty()) {
			throw failure(groupId, pos, "the placed block rejected its group data");
		}
	}

	/**
	 * Returns the error instead of throwing it, so each call site reads `throw failure(...)`. The
	 * destination is formatted with its `toString`.
	 */
	private static AssertionError failure(UUID groupId, Object destination, String reason) {
		return new AssertionError("Quantum group " + groupId + " could not materialize "
			+ destination + ": " + reason);
	}
}
