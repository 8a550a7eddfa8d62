/*
 * Keeps persisted light facts for shard block destinations in chunks that are not loaded, so a
 * position can be judged without loading it. When a chunk unloads, capture drops that chunk's
 * entries and then records three facts for every block destination in the chunk, across all
 * arrangements of the groups the store lists there: block light, sky light, and whether the block
 * above is a full collision block. When a chunk loads, invalidate drops its entries again. assess
 * reads these facts and returns a three-way answer. The map is saved as a flat list of entries and
 * is marked dirty only when capture or invalidate changed something.
 */
package net.calnemex.quantumshards.logic.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Conservative per-position light facts for remotely interpreting entangled hypotheticals. */
final class QuantumEntanglementSnapshots extends SavedData {
	private static final Codec<Address> ADDRESS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(Address::dimension),
			BlockPos.CODEC.fieldOf("position").forGetter(Address::position)).apply(instance, Address::new));
	/**
	 * Light values outside 0 to 15 fail to decode.
	 */
	private static final Codec<Entry> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			ADDRESS_CODEC.fieldOf("address").forGetter(Entry::address),
			Codec.intRange(0, 15).fieldOf("block_light").forGetter(Entry::blockLight),
			Codec.intRange(0, 15).fieldOf("sky_light").forGetter(Entry::skyLight),
			Codec.BOOL.fieldOf("full_block_above").forGetter(Entry::fullBlockAbove)).apply(instance, Entry::new));
	/**
	 * Saving flattens the map into Entry records. Loading rebuilds the map through the private
	 * list constructor.
	 */
	private static final Codec<QuantumEntanglementSnapshots> CODEC = ENTRY_CODEC.listOf()
			.xmap(QuantumEntanglementSnapshots::new, snapshots -> snapshots.entries.entrySet().stream()
					.map(entry -> new Entry(entry.getKey(), entry.getValue().blockLight(), entry.getValue().skyLight(),
							entry.getValue().fullBlockAbove()))
					.toList());
	/**
	 * The no-argument constructor supplies an empty instance when nothing has been saved yet.
	 */
	private static final SavedDataType<QuantumEntanglementSnapshots> TYPE =
			new SavedDataType<>(QuantumShards.id("quantum_entanglement_snapshots"), QuantumEntanglementSnapshots::new,
					CODEC, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

	private final Map<Address, Snapshot> entries = new HashMap<>();

	QuantumEntanglementSnapshots() {
	}

	private QuantumEntanglementSnapshots(List<Entry> saved) {
		// If the saved list has the same address twice, the later entry wins because put
		// overwrites.
		saved.forEach(entry -> entries.put(entry.address(), new Snapshot(entry.blockLight(), entry.skyLight(),
				entry.fullBlockAbove())));
	}

	static QuantumEntanglementSnapshots get(MinecraftServer server) {
		// Returns the one instance held by the server's data storage, creating an empty one if it
		// is absent.
		return server.getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * A missing snapshot gives UNKNOWN. A full block above gives IMPOSSIBLE whatever the light.
	 * Otherwise the answer depends only on darkness: with blockLight 0 and skyLight 3, requiring
	 * darkness gives IMPOSSIBLE and not requiring it gives POSSIBLE.
	 */
	Assessment assess(ResourceKey<Level> dimension, BlockPos position, boolean requiresDarkness) {
		Snapshot snapshot = entries.get(new Address(dimension, position));
		if (snapshot == null) {
			return Assessment.UNKNOWN;
		}
		if (snapshot.fullBlockAbove()) {
			return Assessment.IMPOSSIBLE;
		}
		return !requiresDarkness || snapshot.blockLight() <= 0 && snapshot.skyLight() <= 0
				? Assessment.POSSIBLE : Assessment.IMPOSSIBLE;
	}

	void capture(ServerLevel level, LevelChunk chunk) {
		ResourceKey<Level> dimension = level.dimension();
		ChunkPos chunkPos = chunk.getPos();
		// Clearing the whole chunk first means positions no group references any more do not
		// survive a new capture. ChunkPos.pack compares chunk coordinates, not block coordinates.
		boolean changed = entries.keySet().removeIf(address -> address.dimension().equals(dimension)
				&& ChunkPos.pack(address.position()) == chunkPos.pack());
		Set<BlockPos> positions = new HashSet<>();
		QuantumGroupStore store = QuantumGroupStore.get(level.getServer());
		for (UUID groupId : store.groupsInChunk(dimension, chunkPos)) {
			// A group id listed for the chunk may no longer resolve in the store; such ids are
			// skipped.
			QuantumGroup group = store.find(groupId).orElse(null);
			if (group == null) {
				continue;
			}
			for (QuantumArrangement arrangement : group.allArrangements()) {
				for (QuantumPlacement placement : arrangement.placements()) {
					// Only block destinations in this dimension and this exact chunk are captured.
					if (placement.dimension().equals(dimension)
							&& placement.destination() instanceof QuantumShardDestination.Block block
							&& ChunkPos.pack(block.position()) == chunkPos.pack()) {
						positions.add(block.position());
					}
				}
			}
		}
		LevelLightEngine light = level.getLightEngine();
		for (BlockPos position : positions) {
			BlockPos above = position.above();
			// The block above is read from the unloading chunk itself. EmptyBlockGetter gives the
			// collision-shape test no neighbouring world to consult.
			Snapshot snapshot = new Snapshot(light.getLayerListener(LightLayer.BLOCK).getLightValue(position),
					light.getLayerListener(LightLayer.SKY).getLightValue(position),
					chunk.getBlockState(above).isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, above));
			// The chunk's entries were removed above, so put returns null here and any captured
			// position marks the data changed.
			changed |= !snapshot.equals(entries.put(new Address(dimension, position), snapshot));
		}
		if (changed) {
			setDirty();
		}
	}

	/**
	 * Once a chunk is loaded again, its stored facts are dropped so that live world state takes
	 * over from them.
	 */
	void invalidate(ServerLevel level, ChunkPos chunk) {
		ResourceKey<Level> dimension = level.dimension();
		if (entries.keySet().removeIf(address -> address.dimension().equals(dimension)
				&& ChunkPos.pack(address.position()) == chunk.pack())) {
			setDirty();
		}
	}

	enum Assessment {
		POSSIBLE,
		UNKNOWN,
		IMPOSSIBLE
	}

	private record Address(ResourceKey<Level> dimension, BlockPos position) {
		/**
		 * Storing an immutable copy keeps a mutable BlockPos key from changing its hash while it
		 * sits in the map.
		 */
		private Address {
			position = position.immutable();
		}
	}

	private record Snapshot(int blockLight, int skyLight, boolean fullBlockAbove) {
	}

	/**
	 * Flat form of one map entry, used only by the codec.
	 */
	private record Entry(Address address, int blockLight, int skyLight, boolean fullBlockAbove) {
	}
}
