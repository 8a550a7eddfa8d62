/*
 * Forwards server ticks, chunk and entity load and unload events, and per-server cleanup to the
 * group subsystems. Each tick runs lifecycle, then network, then visibility ticking, in that fixed
 * order. `clear` resets the state of six controllers in turn.
 */
package net.calnemex.quantumshards.logic;

import net.calnemex.quantumshards.logic.group.QuantumEntanglementController;
import net.calnemex.quantumshards.logic.group.QuantumGroupLifecycle;
import net.calnemex.quantumshards.logic.group.QuantumGroupRuntime;
import net.calnemex.quantumshards.logic.group.QuantumGroupVisibilityController;
import net.calnemex.quantumshards.network.QuantumGroupNetwork;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;

public final class QuantumShardServer {
	private QuantumShardServer() {
	}

	public static void tick(MinecraftServer server) {
		QuantumGroupLifecycle.tick(server);
		QuantumGroupNetwork.tick(server);
		QuantumGroupVisibilityController.get(server).tickAll();
	}

	public static void chunkLoaded(ServerLevel level, LevelChunk chunk) {
		QuantumGroupLifecycle.chunkLoaded(level, chunk);
	}

	public static void chunkUnloading(ServerLevel level, LevelChunk chunk) {
		QuantumGroupLifecycle.chunkUnloading(level, chunk);
	}

	public static void entityLoaded(Entity entity, ServerLevel level) {
		QuantumGroupLifecycle.entityLoaded(entity, level);
	}

	public static void entityUnloading(Entity entity, ServerLevel level) {
		QuantumGroupLifecycle.entityUnloading(entity, level);
	}

	/**
	 * Clears the per-server quantum runtime state.
	 */
	public static void clear(MinecraftServer server) {
		QuantumShardInventoryController.clear(server);
		QuantumEntanglementController.clear(server);
		QuantumGroupLifecycle.clear(server);
		QuantumGroupNetwork.clear(server);
		QuantumGroupVisibilityController.clear(server);
		QuantumGroupRuntime.clear(server);
	}
}
