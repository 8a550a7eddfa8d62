/*
 * Server-side hooks for item entities that carry shards. `tick` installs any structure seed found
 * in the stack, reads the group reference, and maps it to the store's canonical id. It rewrites
 * the stack if that id differs, then registers the entity with the runtime. `acceptObservation`
 * passes a player's visibility observation on only when the item and the observation name the same
 * canonical group. `forget` removes the entity from the runtime. All three do nothing outside a
 * `ServerLevel`.
 */
package net.calnemex.quantumshards.logic;

import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupRuntime;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.logic.group.QuantumGroupVisibilityController;
import net.calnemex.quantumshards.logic.group.QuantumStructureSeed;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;

public final class QuantumShardItemEntityController {
	private QuantumShardItemEntityController() {
	}

	public static void tick(ItemEntity item) {
		if (!(item.level() instanceof ServerLevel level) || item.isRemoved()) {
			return;
		}
		// Runs before the reference is read below, so whatever `installFromItem` writes into the
		// stack is what the rest of this tick sees.
		if (QuantumStructureSeed.fromItem(item.getItem()).isPresent()) {
			var initialized = item.getItem().copy();
			QuantumStructureSeed.installFromItem(level, initialized);
			item.setItem(initialized);
		}
		var reference = QuantumGroupReference.fromItem(item.getItem()).orElse(null);
		if (reference == null) {
			return;
		}
		var store = QuantumGroupStore.get(level.getServer());
		var groupId = store.canonicalId(reference.groupId());
		// A reference to a group the store does not know leaves the stack unchanged and the entity
		// unregistered.
		if (store.find(groupId).isEmpty()) {
			return;
		}
		// When the stored id maps to a different canonical id, the stack is rewritten once, so
		// later ticks find the canonical id directly.
		if (!groupId.equals(reference.groupId())) {
			var stack = item.getItem().copy();
			new QuantumGroupReference(groupId).saveToItem(stack);
			item.setItem(stack);
		}
		QuantumGroupRuntime.get(level.getServer()).registerItem(item, groupId);
	}

	public static void acceptObservation(
			ServerPlayer player,
			ItemEntity item,
			long sequence,
			VisibilitySnapshotPayload.ShardObservation observation) {
		// Dormant items never take part in visibility observations.
		if (!(item.level() instanceof ServerLevel level) || item.isRemoved()
				|| QuantumShardItemEntities.isDormant(item)) {
			return;
		}
		var reference = QuantumGroupReference.fromItem(item.getItem()).orElse(null);
		if (reference == null) {
			return;
		}
		var store = QuantumGroupStore.get(level.getServer());
		// Both ids are made canonical, so an observation that names a replaced id still matches an
		// item that holds its successor.
		if (!store.canonicalId(reference.groupId()).equals(store.canonicalId(observation.groupId()))) {
			return;
		}
		QuantumGroupVisibilityController.get(level.getServer()).accept(player, sequence, observation);
	}

	public static void forget(ItemEntity item) {
		if (item.level() instanceof ServerLevel level) {
			QuantumGroupRuntime.get(level.getServer()).forget(item);
		}
	}
}
