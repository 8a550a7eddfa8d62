/*
 * Switches a shard item entity between dormant and active states, and finds it again by UUID. Both
 * `makeDormant` and `activate` first write the group id into a copy of the stack, then set the
 * dormant flag stored on the entity through `DormantItemEntityAccess`. A dormant entity is
 * invisible, invulnerable, without gravity, motionless and never picked up. `maintainDormant`
 * reapplies these settings and can be called again at any time.
 */
package net.calnemex.quantumshards.logic;

import java.util.UUID;

import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

public final class QuantumShardItemEntities {
	private QuantumShardItemEntities() {
	}

	public static QuantumShardDestination.Item destination(ItemEntity item) {
		return new QuantumShardDestination.Item(item.getUUID(), item.position());
	}

	/**
	 * Returns null when the entity is missing, is not an `ItemEntity`, or sits in another level
	 * than the one given.
	 */
	public static ItemEntity find(ServerLevel level, QuantumShardDestination.Item destination) {
		var entity = level.getEntityInAnyDimension(destination.entityUuid());
		return entity instanceof ItemEntity item && item.level() == level ? item : null;
	}

	public static boolean isDormant(ItemEntity item) {
		return access(item).quantumShards$isDormant();
	}

	public static void makeDormant(ItemEntity item, UUID groupId) {
		saveGroup(item, groupId);
		access(item).quantumShards$setDormant(true);
		maintainDormant(item);
	}

	public static void activate(ItemEntity item, UUID groupId) {
		saveGroup(item, groupId);
		access(item).quantumShards$setDormant(false);
		item.setInvisible(false);
		item.setInvulnerable(false);
		item.setNoGravity(false);
		// Resets the pickup delay to its default, because `maintainDormant` disabled pickup
		// entirely.
		item.setDefaultPickUpDelay();
	}

	public static void maintainDormant(ItemEntity item) {
		item.setInvisible(true);
		item.setInvulnerable(true);
		item.setNoGravity(true);
		item.setDeltaMovement(Vec3.ZERO);
		item.setNeverPickUp();
	}

	private static void saveGroup(ItemEntity item, UUID groupId) {
		// The group is written into a copy that is then set back through `setItem`, rather than
		// changing the current stack in place.
		var stack = item.getItem().copy();
		new QuantumGroupReference(groupId).saveToItem(stack);
		item.setItem(stack);
	}

	/**
	 * The cast requires every `ItemEntity` to implement `DormantItemEntityAccess`.
	 */
	private static DormantItemEntityAccess access(ItemEntity item) {
		return (DormantItemEntityAccess) item;
	}
}
