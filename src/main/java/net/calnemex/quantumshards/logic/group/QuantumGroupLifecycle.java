/*
 * Static hooks for chunk and entity load and unload events. Loads are only queued per server and
 * are handled by tick, the next time it runs. Unloads are handled at once: a chunk is reconciled
 * as unloaded, its light facts are captured, and then the runtime defers it. Loading a chunk also
 * drops its stored light facts immediately. The remaining public methods forward to
 * QuantumPresenceInspector.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/** Level and entity lifecycle boundary hooks for quantum-owned presence. */
public final class QuantumGroupLifecycle {
	/**
	 * Weak keys let a discarded server's queue be collected; clear removes a queue explicitly.
	 */
	private static final Map<MinecraftServer, PendingLoads> PENDING = new WeakHashMap<>();

	private QuantumGroupLifecycle() {
	}

	public static void clear(MinecraftServer server) {
		PENDING.remove(server);
	}

	public static void chunkLoaded(ServerLevel level, LevelChunk chunk) {
		// Stored light facts for the chunk are dropped at once, but reconciling the chunk waits
		// for the queued work in tick.
		QuantumEntanglementSnapshots.get(level.getServer()).invalidate(level, chunk.getPos());
		pending(level.getServer()).chunks.add(new ChunkAddress(level.dimension(), chunk.getPos()));
	}

	public static void chunkUnloading(ServerLevel level, LevelChunk chunk) {
		// These calls run while the chunk is still present, so capture can read its light and
		// block states.
		QuantumLoadReconciler.chunk(level, chunk, false);
		QuantumEntanglementSnapshots.get(level.getServer()).capture(level, chunk);
		QuantumGroupRuntime.get(level.getServer()).deferChunk(level.dimension(), chunk.getPos());
	}

	public static void entityLoaded(Entity entity, ServerLevel level) {
		pending(level.getServer()).entities.add(new EntityAddress(level.dimension(), entity.getUUID()));
	}

	public static void entityUnloading(Entity entity, ServerLevel level) {
		QuantumLoadReconciler.entityUnloading(entity, level);
	}

	public static void tick(MinecraftServer server) {
		PendingLoads pending = PENDING.get(server);
		if (pending == null || pending.empty()) {
			return;
		}
		// Only the copied items are removed from the queues. Anything queued while this pass runs
		// therefore stays for the next tick.
		Set<ChunkAddress> chunks = Set.copyOf(pending.chunks);
		Set<EntityAddress> entities = Set.copyOf(pending.entities);
		pending.chunks.removeAll(chunks);
		pending.entities.removeAll(entities);
		for (ChunkAddress address : chunks) {
			ServerLevel level = server.getLevel(address.dimension());
			// A chunk that has unloaded again since it was queued is skipped. It has already left
			// the queue, so it is dropped for good.
			if (level != null && level.isLoaded(address.chunk().getWorldPosition())) {
				QuantumLoadReconciler.chunk(level, level.getChunk(address.chunk().x(), address.chunk().z()), true);
			}
		}
		for (EntityAddress address : entities) {
			ServerLevel level = server.getLevel(address.dimension());
			if (level == null) {
				continue;
			}
			Entity entity = level.getEntityInAnyDimension(address.entityId());
			// An entity that has vanished or changed level since it was queued is skipped.
			if (entity != null && entity.level() == level) {
				QuantumLoadReconciler.entityLoaded(entity, level);
			}
		}
	}

	public static QuantumGroup reconcileGroup(MinecraftServer server, UUID reference) {
		return QuantumPresenceInspector.reconcile(server, reference, false);
	}

	public static QuantumGroup reconcileForMove(MinecraftServer server, UUID reference) {
		return QuantumPresenceInspector.reconcile(server, reference, true);
	}

	public static boolean safelyDeferred(MinecraftServer server, QuantumGroup group) {
		return QuantumPresenceInspector.safelyDeferred(server, group);
	}

	public static boolean inChunk(QuantumShardDestination destination, ChunkPos chunk) {
		return QuantumPresenceInspector.inChunk(destination, chunk);
	}

	private static PendingLoads pending(MinecraftServer server) {
		return PENDING.computeIfAbsent(server, ignored -> new PendingLoads());
	}

	private static final class PendingLoads {
		/**
		 * Linked sets keep arrival order and collapse repeated loads of the same chunk or entity.
		 */
		private final Set<ChunkAddress> chunks = new LinkedHashSet<>();
		private final Set<EntityAddress> entities = new LinkedHashSet<>();

		private boolean empty() {
			return chunks.isEmpty() && entities.isEmpty();
		}
	}

	private record ChunkAddress(ResourceKey<Level> dimension, ChunkPos chunk) {
	}

	private record EntityAddress(ResourceKey<Level> dimension, UUID entityId) {
	}
}
