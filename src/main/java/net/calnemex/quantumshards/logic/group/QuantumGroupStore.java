/*
 * Keeps every quantum group and the aliases left behind by merges as world saved data that is
 * encoded through a codec and loaded once per server. Each mutation (put, createSolo, merge,
 * remove) changes the maps, clears the cached lookup indexes and marks the data dirty so it is
 * saved. Lookups first resolve an id through the alias map to its canonical group id. Chunk and
 * owner queries rebuild three immutable indexes on first use after a change and then reuse them
 * until the next mutation.
 */
package net.calnemex.quantumshards.logic.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.network.QuantumGroupNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class QuantumGroupStore extends SavedData {
	private static final Codec<Alias> ALIAS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.CODEC.fieldOf("from").forGetter(Alias::from),
			UUIDUtil.CODEC.fieldOf("to").forGetter(Alias::to)
	).apply(instance, Alias::new));
	private static final Codec<StoreData> DATA_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			QuantumGroup.CODEC.listOf().fieldOf("groups").forGetter(StoreData::groups),
			ALIAS_CODEC.listOf().optionalFieldOf("aliases", List.of()).forGetter(StoreData::aliases)
	).apply(instance, StoreData::new));
	/**
	 * Decoding builds the store through the private constructor, which also normalizes aliases.
	 * Encoding copies the current group values and alias entries into plain lists.
	 */
	private static final Codec<QuantumGroupStore> CODEC = DATA_CODEC.xmap(
			QuantumGroupStore::new,
			store -> new StoreData(List.copyOf(store.groups.values()), store.aliases.entrySet().stream()
					.map(entry -> new Alias(entry.getKey(), entry.getValue()))
					.toList())
	);
	/**
	 * Worlds without saved data get an empty store from the no-argument constructor; existing data
	 * is read through CODEC.
	 */
	private static final SavedDataType<QuantumGroupStore> TYPE = new SavedDataType<>(
			QuantumShards.id("quantum_groups"), QuantumGroupStore::new, CODEC, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

	private final Map<UUID, QuantumGroup> groups = new HashMap<>();
	/**
	 * Maps an id retired by a merge to the id of the group that absorbed it. Merge and
	 * normalizeAliases point every alias straight at a stored group, so one lookup resolves it.
	 */
	private final Map<UUID, UUID> aliases = new HashMap<>();
	/**
	 * These indexes are not part of the codec. A null value means stale, and the next query
	 * rebuilds all three.
	 */
	private transient Map<ResourceKey<Level>, Map<Long, Set<UUID>>> chunkIndex;
	private transient Map<ResourceKey<Level>, Map<Long, Set<UUID>>> activeChunkIndex;
	private transient Map<ResourceKey<Level>, Map<UUID, Set<UUID>>> activeOwnerIndex;

	public QuantumGroupStore() {
	}

	private QuantumGroupStore(StoreData data) {
		data.groups.forEach(group -> this.groups.put(group.id(), group));
		data.aliases.forEach(alias -> this.aliases.put(alias.from, alias.to));
		// Saved aliases may be chained, cyclic or dangling, so they are flattened before any
		// lookup uses them.
		normalizeAliases();
	}

	public static QuantumGroupStore get(MinecraftServer server) {
		// Returns the stored instance, loading or creating it on first access.
		return server.getDataStorage().computeIfAbsent(TYPE);
	}

	public Optional<QuantumGroup> find(UUID id) {
		return Optional.ofNullable(this.groups.get(id));
	}

	/**
	 * A single getOrDefault is enough because aliases are kept one hop deep; an id that is not an
	 * alias is returned unchanged.
	 */
	public UUID canonicalId(UUID id) {
		return this.aliases.getOrDefault(id, id);
	}

	public Optional<QuantumGroup> findCanonical(UUID id) {
		return find(canonicalId(id));
	}

	public Collection<QuantumGroup> groups() {
		return List.copyOf(this.groups.values());
	}

	/**
	 * Returns the canonical id first, followed by every alias that points to it. For example, if B
	 * and C were merged into A, referencesTo(C) gives A followed by B and C in hash-map order.
	 */
	public List<UUID> referencesTo(UUID id) {
		UUID canonical = canonicalId(id);
		List<UUID> references = new ArrayList<>();
		references.add(canonical);
		this.aliases.forEach((alias, destination) -> {
			if (destination.equals(canonical)) {
				references.add(alias);
			}
		});
		return List.copyOf(references);
	}

	/**
	 * Replaces any group with the same id; the index rebuild and dirty flag happen even when the
	 * group is unchanged.
	 */
	public QuantumGroup put(QuantumGroup group) {
		this.groups.put(group.id(), group);
		invalidateIndexes();
		setDirty();
		return group;
	}

	public QuantumGroup createSolo(ServerLevel level, QuantumShardDestination current,
			List<QuantumShardDestination> hypotheticals) {
		UUID id;
		// Retries until the random id collides with neither a group nor an alias, so a new group
		// can never be shadowed by an old merge alias.
		do {
			id = UUID.randomUUID();
		} while (this.groups.containsKey(id) || this.aliases.containsKey(id));
		// Each hypothetical destination and the current one become single-placement arrangements
		// in the level's dimension.
		return put(new QuantumGroup(id, 0L, hypotheticals.stream()
				.map(destination -> new QuantumArrangement(
						List.of(new QuantumPlacement(1, level.dimension(), destination))))
				.toList(), new QuantumArrangement(List.of(new QuantumPlacement(1, level.dimension(), current)))));
	}

	/**
	 * Both ids are resolved first, so merging through an alias acts on the surviving group. Equal
	 * ids return the existing group, which may be empty if it does not exist.
	 */
	public Optional<QuantumGroup> merge(MinecraftServer server, UUID firstId, UUID secondId) {
		UUID targetId = canonicalId(firstId);
		UUID sourceId = canonicalId(secondId);
		if (targetId.equals(sourceId)) {
			return find(targetId);
		}
		QuantumGroup target = this.groups.get(targetId);
		QuantumGroup source = this.groups.get(sourceId);
		// Groups with different arrangement counts are refused and nothing changes.
		if (target == null || source == null || target.arrangementCount() != source.arrangementCount()) {
			return Optional.empty();
		}
		QuantumGroup merged = target.merge(source);
		// The runtime is told about the merge while both the old target and source groups are
		// still available.
		QuantumGroupRuntime.get(server).merge(target, source, merged);
		this.groups.put(targetId, merged);
		this.groups.remove(sourceId);
		// Aliases that pointed at the source are redirected to the target, which keeps chains one
		// hop deep. For example, with C→B, merging B into A gives C→A and then B→A.
		this.aliases.replaceAll((alias, destination) -> destination.equals(sourceId) ? targetId : destination);
		this.aliases.put(sourceId, targetId);
		invalidateIndexes();
		setDirty();
		QuantumGroupNetwork.broadcast(server, merged);
		return Optional.of(merged);
	}

	public void remove(UUID id) {
		UUID canonical = canonicalId(id);
		// Aliases are dropped only when a group was actually removed, so an unknown id leaves the
		// store untouched and not dirty.
		if (this.groups.remove(canonical) != null) {
			this.aliases.entrySet().removeIf(entry -> entry.getKey().equals(canonical)
					|| entry.getValue().equals(canonical));
			invalidateIndexes();
			setDirty();
		}
	}

	/**
	 * Covers every arrangement of a group, active and hypothetical. Results are immutable, and a
	 * chunk or dimension with no entries gives an empty set.
	 */
	public Set<UUID> groupsInChunk(ResourceKey<Level> dimension, ChunkPos chunk) {
		if (this.chunkIndex == null) {
			rebuildIndexes();
		}
		return this.chunkIndex.getOrDefault(dimension, Map.of()).getOrDefault(chunk.pack(), Set.of());
	}

	/**
	 * Unlike groupsInChunk, only placements in each group's active arrangement are counted here.
	 */
	public Set<UUID> activeGroupsInChunk(ResourceKey<Level> dimension, ChunkPos chunk) {
		if (this.activeChunkIndex == null) {
			rebuildIndexes();
		}
		return this.activeChunkIndex.getOrDefault(dimension, Map.of()).getOrDefault(chunk.pack(), Set.of());
	}

	/**
	 * Finds groups whose active arrangement has an inventory placement owned by this player or
	 * entity in the given dimension.
	 */
	public Set<UUID> activeGroupsForOwner(ResourceKey<Level> dimension, UUID owner) {
		if (this.activeOwnerIndex == null) {
			rebuildIndexes();
		}
		return this.activeOwnerIndex.getOrDefault(dimension, Map.of()).getOrDefault(owner, Set.of());
	}

	/**
	 * All three indexes are built in one pass and replaced together, so they always describe the
	 * same state of groups.
	 */
	private void rebuildIndexes() {
		Map<ResourceKey<Level>, Map<Long, Set<UUID>>> allChunks = new HashMap<>();
		Map<ResourceKey<Level>, Map<Long, Set<UUID>>> activeChunks = new HashMap<>();
		Map<ResourceKey<Level>, Map<UUID, Set<UUID>>> owners = new HashMap<>();
		for (QuantumGroup group : this.groups.values()) {
			group.allArrangements().forEach(arrangement -> indexChunks(allChunks, group.id(), arrangement));
			indexChunks(activeChunks, group.id(), group.active());
			for (QuantumPlacement placement : group.active().placements()) {
				// Only inventory placements with an owner enter the owner index; block containers
				// are indexed by chunk instead.
				if (placement.destination() instanceof QuantumShardDestination.Inventory inventory) {
					UUID owner = owner(inventory.location());
					if (owner != null) {
						owners.computeIfAbsent(placement.dimension(), ignored -> new HashMap<>())
								.computeIfAbsent(owner, ignored -> new HashSet<>())
								.add(group.id());
					}
				}
			}
		}
		this.chunkIndex = freeze(allChunks);
		this.activeChunkIndex = freeze(activeChunks);
		Map<ResourceKey<Level>, Map<UUID, Set<UUID>>> frozenOwners = new HashMap<>();
		owners.forEach((dimension, byOwner) -> {
			Map<UUID, Set<UUID>> frozenByOwner = new HashMap<>();
			byOwner.forEach((owner, ids) -> frozenByOwner.put(owner, Set.copyOf(ids)));
			frozenOwners.put(dimension, Map.copyOf(frozenByOwner));
		});
		this.activeOwnerIndex = Map.copyOf(frozenOwners);
	}

	private static void indexChunks(Map<ResourceKey<Level>, Map<Long, Set<UUID>>> index, UUID groupId,
			QuantumArrangement arrangement) {
		for (QuantumPlacement placement : arrangement.placements()) {
			// Item positions can be fractional, so they are converted to the containing block
			// before packing the chunk. A block container can span several positions and is
			// indexed in each of their chunks.
			switch (placement.destination()) {
				case QuantumShardDestination.Block block ->
						index(index, placement.dimension(), ChunkPos.pack(block.position()), groupId);
				case QuantumShardDestination.Item item ->
						index(index, placement.dimension(), ChunkPos.pack(BlockPos.containing(item.position())), groupId);
				case QuantumShardDestination.Inventory inventory -> {
					if (inventory.location() instanceof QuantumShardInventoryLocation.BlockContainer blocks) {
						blocks.positions().forEach(position -> index(index, placement.dimension(),
								ChunkPos.pack(position), groupId));
					}
				}
			}
		}
	}

	/**
	 * Returns the player UUID for player inventories and ender chests, the entity UUID for entity
	 * and mount containers, and null for block containers.
	 */
	private static UUID owner(QuantumShardInventoryLocation location) {
		return switch (location) {
			case QuantumShardInventoryLocation.PlayerInventory player -> player.playerUuid();
			case QuantumShardInventoryLocation.EnderChest player -> player.playerUuid();
			case QuantumShardInventoryLocation.EntityContainer entity -> entity.entityUuid();
			case QuantumShardInventoryLocation.MountContainer entity -> entity.entityUuid();
			case QuantumShardInventoryLocation.BlockContainer ignored -> null;
		};
	}

	/**
	 * Makes deep immutable copies, so callers of the query methods cannot change the cached index.
	 */
	private static Map<ResourceKey<Level>, Map<Long, Set<UUID>>> freeze(
			Map<ResourceKey<Level>, Map<Long, Set<UUID>>> source) {
		Map<ResourceKey<Level>, Map<Long, Set<UUID>>> frozen = new HashMap<>();
		source.forEach((dimension, chunks) -> {
			Map<Long, Set<UUID>> dimensionChunks = new HashMap<>();
			chunks.forEach((chunk, ids) -> dimensionChunks.put(chunk, Set.copyOf(ids)));
			frozen.put(dimension, Map.copyOf(dimensionChunks));
		});
		return Map.copyOf(frozen);
	}

	private void invalidateIndexes() {
		this.chunkIndex = null;
		this.activeChunkIndex = null;
		this.activeOwnerIndex = null;
	}

	/**
	 * Follows each alias to the end of its chain. Given A→B, B→C with C a stored group, the result
	 * is A→C and B→C.
	 */
	private void normalizeAliases() {
		Map<UUID, UUID> normalized = new HashMap<>();
		for (UUID reference : List.copyOf(this.aliases.keySet())) {
			UUID current = reference;
			Set<UUID> visited = new HashSet<>();
			boolean cycle = false;
			while (this.aliases.containsKey(current)) {
				// A revisited id means a cycle; such an alias cannot reach a group and is dropped.
				if (!visited.add(current)) {
					cycle = true;
					break;
				}
				current = this.aliases.get(current);
			}
			// An alias is kept only if its chain ends at a stored group other than itself and it
			// does not shadow an existing group id. Dangling chains are discarded.
			if (!cycle && this.groups.containsKey(current) && !reference.equals(current)
					&& !this.groups.containsKey(reference)) {
				normalized.put(reference, current);
			}
		}
		this.aliases.clear();
		this.aliases.putAll(normalized);
	}

	private static void index(Map<ResourceKey<Level>, Map<Long, Set<UUID>>> index, ResourceKey<Level> dimension,
			long chunk, UUID groupId) {
		index.computeIfAbsent(dimension, ignored -> new HashMap<>())
				.computeIfAbsent(chunk, ignored -> new HashSet<>()).add(groupId);
	}

	private record Alias(UUID from, UUID to) {
	}

	private record StoreData(List<QuantumGroup> groups, List<Alias> aliases) {
	}
}
