/*
 * Checks each placement of a group's active arrangement and sorts it into one of three cases. It
 * is present and live; unavailable because its dimension, chunk or holder cannot be queried; or
 * missing because it can be queried but is absent. Present placements are registered with the
 * group runtime as they are found. A single `reservedSlots` set is shared across one pass, so two
 * inventory placements cannot both count the same stack. Loss is recorded only for confirmed
 * missing placements, and only when the caller confirms it and the live total falls short.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.logic.QuantumShardContainerSlots;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.QuantumShardItemEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

/// Classifies each remembered placement without treating temporary absence as destruction.
final class QuantumPresenceInspector {
	private QuantumPresenceInspector() {
	}

	/**
	 * Returns null if the group is unknown or disappears after loss handling. Example: total 10, 6
	 * live, 4 in a confirmed missing placement, and `loadedLossConfirmed` true; since 6 < 10 that
	 * placement is discarded and the loss is reconciled. With 10 live, nothing is discarded.
	 */
	@Nullable
	static QuantumGroup reconcile(MinecraftServer server, UUID groupId,
			boolean loadedLossConfirmed) {
		QuantumGroupStore store = QuantumGroupStore.get(server);
		QuantumGroup group = store.findCanonical(groupId).orElse(null);
		if (group == null) return null;
		QuantumGroupRuntime runtime = QuantumGroupRuntime.get(server);
		// The runtime is prepared for the group before inspection starts registering live objects
		// into it.
		runtime.ensure(group);
		Set<QuantumShardContainerSlots.SlotKey> reservedSlots = new HashSet<>();
		List<QuantumPlacement> absent = new ArrayList<>();
		for (QuantumPlacement placement : group.active().placements()) {
			Presence presence = inspect(server, group.id(), placement, reservedSlots);
			// Pending, unconfirmed placements are never treated as absent, and unavailable ones
			// never count as lost.
			if (presence == Presence.MISSING && placement.confirmed()) absent.add(placement);
		}
		int liveTotal = runtime.reconcile(group).stream()
			.filter(manifestation -> manifestation.live() != null)
			.mapToInt(QuantumManifestation::count)
			.sum();
		if (loadedLossConfirmed && !absent.isEmpty() && liveTotal < group.totalCount()) {
			for (QuantumPlacement placement : absent) runtime.discardMissing(group.id(), placement);
			QuantumGroupDestruction.reconcileLoss(server, group.id(), runtime.snapshot(group));
			// Re-read with `find`, since loss handling can change or remove the group.
			group = store.find(group.id()).orElse(null);
			if (group == null) return null;
		}
		return QuantumGroupTransitions.refreshActive(server, group);
	}

	/**
	 * An empty manifestation list gives false. Otherwise it is true only if every manifestation
	 * has no live object, is deferred and confirmed, and sits somewhere that cannot currently be
	 * queried.
	 */
	static boolean safelyDeferred(MinecraftServer server, QuantumGroup group) {
		List<QuantumManifestation> manifestations = QuantumGroupRuntime.get(server).reconcile(group);
		return !manifestations.isEmpty() && manifestations.stream().allMatch(manifestation ->
			manifestation.live() == null
				&& manifestation.deferred()
				&& manifestation.confirmed()
				&& unavailable(server, manifestation.dimension(), manifestation.destination()));
	}

	/**
	 * Only block-container inventories can fall in a chunk, and any one of their positions is
	 * enough. Player and entity inventories always give false.
	 */
	static boolean inChunk(QuantumShardDestination destination, ChunkPos chunk) {
		return switch (destination) {
			case QuantumShardDestination.Block block -> inChunk(block.position(), chunk);
			case QuantumShardDestination.Item item ->
				inChunk(BlockPos.containing(item.position()), chunk);
			case QuantumShardDestination.Inventory inventory ->
				inventory.location() instanceof QuantumShardInventoryLocation.BlockContainer blocks
					&& blocks.positions().stream().anyMatch(position -> inChunk(position, chunk));
		};
	}

	private static Presence inspect(MinecraftServer server, UUID groupId,
			QuantumPlacement placement, Set<QuantumShardContainerSlots.SlotKey> reservedSlots) {
		ServerLevel level = server.getLevel(placement.dimension());
		if (level == null) return Presence.UNAVAILABLE;
		return switch (placement.destination()) {
			case QuantumShardDestination.Block block ->
				inspectBlock(level, groupId, block);
			case QuantumShardDestination.Item item ->
				inspectItem(level, groupId, placement, item);
			case QuantumShardDestination.Inventory inventory ->
				inspectInventory(level, groupId, placement, inventory.location(), reservedSlots);
		};
	}

	private static Presence inspectBlock(ServerLevel level, UUID groupId,
			QuantumShardDestination.Block destination) {
		// An unloaded position is unavailable, not missing. A loaded position without this group's
		// shard entity is missing.
		if (!level.isLoaded(destination.position())) return Presence.UNAVAILABLE;
		BlockEntity entity = level.getBlockEntity(destination.position());
		if (entity instanceof QuantumShardBlockEntity shard
				&& shard.groupId()
					.map(QuantumGroupStore.get(level.getServer())::canonicalId)
					.filter(groupId::equals)
					.isPresent()) {
			QuantumGroupRuntime.get(level.getServer()).registerBlock(shard, groupId);
			return Presence.PRESENT;
		}
		return Presence.MISSING;
	}

	private static Presence inspectItem(ServerLevel level, UUID groupId,
			QuantumPlacement placement, QuantumShardDestination.Item destination) {
		ItemEntity item = QuantumShardItemEntities.find(level, destination);
		if (item == null) {
			// An item that cannot be found counts as missing only when its chunk is loaded.
			return level.isLoaded(BlockPos.containing(destination.position()))
				? Presence.MISSING : Presence.UNAVAILABLE;
		}
		// A dormant item, or a stack whose count or group does not match, counts as missing.
		if (!QuantumShardItemEntities.isDormant(item)
				&& QuantumGroupReference.matches(item.getItem(), placement.count(),
					level.getServer(), groupId)) {
			QuantumGroupRuntime.get(level.getServer()).registerItem(item, groupId);
			return Presence.PRESENT;
		}
		return Presence.MISSING;
	}

	private static Presence inspectInventory(ServerLevel level, UUID groupId,
			QuantumPlacement placement, QuantumShardInventoryLocation location,
			Set<QuantumShardContainerSlots.SlotKey> reservedSlots) {
		QuantumShardInventoryLocation.Resolved resolved = location.resolve(level).orElse(null);
		// An unresolved inventory counts as missing only when its holder could have been queried.
		if (resolved == null) {
			return inventoryQueryable(level, location) ? Presence.MISSING : Presence.UNAVAILABLE;
		}
		for (QuantumShardInventoryLocation.ResolvedSlot slot :
				resolved.slots(placement.inventorySlot())) {
			ItemStack stack = slot.container().getItem(slot.slot());
			// The first unreserved matching slot is claimed and reserved, so a later placement
			// with the same count must find a different stack.
			if (!reservedSlots.contains(slot.key())
					&& QuantumGroupReference.matches(stack, placement.count(),
						level.getServer(), groupId)) {
				reservedSlots.add(slot.key());
				QuantumGroupRuntime.get(level.getServer())
					.registerInventory(level, slot, location, groupId);
				return Presence.PRESENT;
			}
		}
		return Presence.MISSING;
	}

	/**
	 * A block container needs every position loaded. A player or ender-chest location needs that
	 * player online in this level, and an entity location needs the entity in this level.
	 */
	private static boolean inventoryQueryable(ServerLevel level,
			QuantumShardInventoryLocation location) {
		return switch (location) {
			case QuantumShardInventoryLocation.BlockContainer blocks ->
				blocks.positions().stream().allMatch(level::isLoaded);
			case QuantumShardInventoryLocation.PlayerInventory player ->
				playerIsInLevel(level, player.playerUuid());
			case QuantumShardInventoryLocation.EnderChest player ->
				playerIsInLevel(level, player.playerUuid());
			case QuantumShardInventoryLocation.EntityContainer entity ->
				entityIsInLevel(level, entity.entityUuid());
			case QuantumShardInventoryLocation.MountContainer entity ->
				entityIsInLevel(level, entity.entityUuid());
		};
	}

	private static boolean unavailable(MinecraftServer server, ResourceKey<Level> dimension,
			QuantumShardDestination destination) {
		ServerLevel level = server.getLevel(dimension);
		if (level == null) return true;
		return switch (destination) {
			case QuantumShardDestination.Block block ->
				!level.isLoaded(block.position());
			case QuantumShardDestination.Item item ->
				!level.isLoaded(BlockPos.containing(item.position()));
			// An inventory is unavailable only when it neither resolves nor is queryable.
			case QuantumShardDestination.Inventory inventory ->
				inventory.location().resolve(level).isEmpty()
					&& !inventoryQueryable(level, inventory.location());
		};
	}

	private static boolean playerIsInLevel(ServerLevel level, UUID playerId) {
		ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
		return player != null && player.level() == level;
	}

	private static boolean entityIsInLevel(ServerLevel level, UUID entityId) {
		// The entity is looked up in every dimension, so one found in another level still gives
		// false.
		Entity entity = level.getEntityInAnyDimension(entityId);
		return entity != null && entity.level() == level;
	}

	private static boolean inChunk(BlockPos position, ChunkPos chunk) {
		// Shifting right by 4 turns a block coordinate into a chunk coordinate and rounds
		// negatives down. For example, 17 gives 1, -1 gives -1, -16 gives -1 and -17 gives -2.
		return (position.getX() >> 4) == chunk.x() && (position.getZ() >> 4) == chunk.z();
	}

	private enum Presence {
		PRESENT,
		UNAVAILABLE,
		MISSING
	}
}
