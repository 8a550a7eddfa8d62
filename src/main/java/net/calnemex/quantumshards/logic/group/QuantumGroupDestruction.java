/*
 * Reconciles a stored group with an active arrangement that now holds fewer shards. If no shards
 * remain, the group is removed from both the store and the runtime. Otherwise the same number of
 * shards is removed at random from every hypothetical, and the result is stored, reconciled in the
 * runtime and broadcast.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.UUID;

import net.calnemex.quantumshards.network.QuantumGroupNetwork;
import net.minecraft.server.MinecraftServer;

/** Shrinks or removes a quantum group after its active arrangement has lost shards. */
public final class QuantumGroupDestruction {
	private QuantumGroupDestruction() {
	}

	public static void reconcileLoss(MinecraftServer server, UUID reference, QuantumArrangement active) {
		QuantumGroupStore store = QuantumGroupStore.get(server);
		QuantumGroup group = store.findCanonical(reference).orElse(null);
		// An unknown group, or an arrangement that has lost nothing, leaves everything unchanged.
		if (group == null || active.totalCount() >= group.totalCount()) {
			return;
		}
		int removed = group.totalCount() - active.totalCount();
		QuantumGroupRuntime runtime = QuantumGroupRuntime.get(server);
		// This case must be handled before removeRandom, because a group with zero shards fails
		// the QuantumGroup constructor.
		if (active.totalCount() == 0) {
			store.remove(group.id());
			runtime.removeGroup(group.id());
			return;
		}
		QuantumGroup remaining = group.removeRandom(removed, active, server.overworld().getRandom());
		store.put(remaining);
		runtime.reconcile(remaining);
		QuantumGroupNetwork.broadcast(server, remaining);
	}
}
