/*
 * Keeps each player's latest visibility report, per server and per quantum group: a sequence
 * number, the server tick it arrived and a map from candidate placements to whether each was
 * visible. record stores or merges reports, tick and menuOpened drop stale or invalidated reports,
 * and hiddenSlots uses them to pick empty slots in an inventory that every current viewer reported
 * as hidden. Empty group maps and server maps are pruned away.
 */
package net.calnemex.quantumshards.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

final class QuantumInventoryObservationStore {
	/**
	 * Nesting is server, then group id, then player UUID, and the outer map holds servers weakly.
	 */
	private static final Map<MinecraftServer, Map<UUID, Map<UUID, PlayerObservation>>> SERVERS = new WeakHashMap<>();

	private QuantumInventoryObservationStore() {
	}

	static void menuOpened(ServerPlayer player) {
		Map<UUID, Map<UUID, PlayerObservation>> groups = SERVERS.get(player.level().getServer());
		if (groups == null) {
			return;
		}
		UUID playerId = player.getUUID();
		// Opening a menu discards that player's reports for every group, so reports made before
		// the change are not reused.
		groups.values().forEach(observations -> observations.remove(playerId));
		prune(player.level().getServer(), groups);
	}

	static void tick(MinecraftServer server) {
		Map<UUID, Map<UUID, PlayerObservation>> groups = SERVERS.get(server);
		if (groups == null) {
			return;
		}
		long tick = server.getTickCount();
		groups.values().forEach(observations -> observations.entrySet().removeIf(entry -> {
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			// Reports are dropped once they are stale, or when their player is online and in
			// spectator mode; the reports of offline players stay until they age out.
			return !entry.getValue().fresh(tick) || (player != null && player.isSpectator());
		}));
		prune(server, groups);
	}

	static void clear(MinecraftServer server) {
		SERVERS.remove(server);
	}

	static Map<CandidateKey, Candidate> record(
			MinecraftServer server,
			UUID groupId,
			ServerPlayer player,
			long sequence,
			Map<CandidateKey, Candidate> candidates) {
		long tick = server.getTickCount();
		Map<UUID, PlayerObservation> players = SERVERS.computeIfAbsent(server, ignored -> new HashMap<>())
				.computeIfAbsent(groupId, ignored -> new HashMap<>());
		PlayerObservation previous = players.get(player.getUUID());
		if (previous != null && previous.fresh(tick)) {
			// A report with a lower sequence than the fresh stored one is ignored and the stored
			// candidates are returned, so a late report cannot roll back newer state.
			if (sequence < previous.sequence()) {
				return previous.candidates();
			}
			// Reports with equal sequence numbers merge, and new entries win on shared keys; for
			// example, stored {A, B} plus incoming {B', C} gives {A, B', C}.
			if (sequence == previous.sequence()) {
				Map<CandidateKey, Candidate> merged = new HashMap<>(previous.candidates());
				merged.putAll(candidates);
				candidates = merged;
			}
		}
		// A higher sequence, or a missing or stale earlier report, replaces the stored map
		// completely; callers get back this immutable copy.
		Map<CandidateKey, Candidate> accepted = Map.copyOf(candidates);
		players.put(player.getUUID(), new PlayerObservation(sequence, tick, accepted));
		return accepted;
	}

	static List<QuantumShardInventoryLocation.ResolvedSlot> hiddenSlots(
			ServerLevel level,
			UUID groupId,
			int hypothetical,
			QuantumShardInventoryLocation location,
			ItemStack stack) {
		QuantumShardInventoryLocation.Resolved inventory = location.resolve(level).orElse(null);
		// An inventory location that no longer resolves gives no slots.
		if (inventory == null) {
			return List.of();
		}
		List<ServerPlayer> viewers = viewers(level, location, inventory);
		if (viewers.isEmpty()) {
			// When no one is viewing the inventory, every slot from emptySlots for this stack
			// qualifies.
			return inventory.emptySlots(stack);
		}
		Map<UUID, Map<UUID, PlayerObservation>> groups = SERVERS.get(level.getServer());
		Map<UUID, PlayerObservation> observationsByPlayer = groups == null ? null : groups.get(groupId);
		// There are viewers but no reports for this group, so no slot can be shown to be hidden.
		if (observationsByPlayer == null) {
			return List.of();
		}
		long tick = level.getServer().getTickCount();
		List<PlayerObservation> observations = new ArrayList<>(viewers.size());
		for (ServerPlayer viewer : viewers) {
			PlayerObservation observation = observationsByPlayer.get(viewer.getUUID());
			// A single viewer without a fresh report rules out every slot.
			if (observation == null || !observation.fresh(tick)) {
				return List.of();
			}
			observations.add(observation);
		}
		if (observations.isEmpty()) {
			return List.of();
		}
		// A slot qualifies only if each viewer's report has a candidate for this hypothetical, the
		// stack's count and that slot's key, at this same location, marked not visible; with two
		// viewers, one seeing the slot is enough to exclude it.
		return inventory.emptySlots(stack).stream()
				.filter(slot -> observations.stream().allMatch(observation -> observation.hidden(
						new CandidateKey(hypothetical, stack.getCount(), slot.key()), location)))
				.toList();
	}

	private static List<ServerPlayer> viewers(
			ServerLevel level,
			QuantumShardInventoryLocation location,
			QuantumShardInventoryLocation.Resolved inventory) {
		// A player inventory is viewed only by its owner, and only while that owner is online, in
		// this level and not in spectator mode.
		if (location instanceof QuantumShardInventoryLocation.PlayerInventory playerInventory) {
			ServerPlayer owner = level.getServer().getPlayerList().getPlayer(playerInventory.playerUuid());
			return owner == null || owner.level() != level || owner.isSpectator() ? List.of() : List.of(owner);
		}
		// For other inventories, viewers are players not in spectator mode whose open menu is not
		// their own inventory and shows this inventory.
		return level.getServer().getPlayerList().getPlayers().stream()
				.filter(player -> !player.isSpectator())
				.filter(player -> player.containerMenu != player.inventoryMenu)
				.filter(player -> inventory.appearsIn(player.containerMenu))
				.toList();
	}

	private static void prune(MinecraftServer server, Map<UUID, Map<UUID, PlayerObservation>> groups) {
		// Groups with no reports are removed first, then the server entry once it has no groups
		// left.
		groups.values().removeIf(Map::isEmpty);
		if (groups.isEmpty()) {
			SERVERS.remove(server);
		}
	}

	/**
	 * Identifies one candidate placement; hiddenSlots builds keys the same way when it reads
	 * reports.
	 */
	record CandidateKey(int hypothetical, int stackSize, QuantumShardContainerSlots.SlotKey slot) {
	}

	record Candidate(Optional<QuantumShardInventoryLocation> location, boolean visible) {
	}

	private record PlayerObservation(long sequence, long tick, Map<CandidateKey, Candidate> candidates) {
		// Observations older than 100 ticks are treated as stale
		private boolean fresh(long currentTick) {
			return currentTick - tick <= QuantumShardLimits.VISIBILITY_REPORT_RETENTION_TICKS;
		}

		private boolean hidden(CandidateKey key, QuantumShardInventoryLocation location) {
			Candidate candidate = candidates.get(key);
			// A missing candidate, or one recorded for a different location, does not count as
			// hidden.
			return candidate != null && candidate.location().equals(Optional.of(location)) && !candidate.visible();
		}
	}
}
