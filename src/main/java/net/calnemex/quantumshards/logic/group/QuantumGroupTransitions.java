/*
 * Moves a quantum group from its active arrangement to one of its hypotheticals in two phases.
 * prepare checks the group, the current runtime capture, inventory reservation, materialization
 * and transport, and returns null if any check fails. attempt then either starts loading for the
 * transport and reports WAITING, or carries out the move and persists the new group. The remaining
 * methods keep the stored active arrangement in step with what the runtime captures, saving and
 * broadcasting only when the group changes.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.calnemex.quantumshards.network.QuantumGroupNetwork;
import net.minecraft.server.MinecraftServer;

public final class QuantumGroupTransitions {
	private QuantumGroupTransitions() {
	}

	/**
	 * No riders are passed, and a WAITING result counts as failure, so true means the group
	 * actually moved.
	 */
	public static boolean tryTransition(MinecraftServer server, UUID groupId, int hypotheticalIndex) {
		Prepared candidate = prepare(server, groupId, hypotheticalIndex, List.of());
		return candidate != null && attempt(candidate) == AttemptResult.MOVED;
	}

	static Prepared prepare(MinecraftServer server, UUID groupId, int hypotheticalIndex,
			List<QuantumEntanglementRule.Rider> riders) {
		QuantumGroup group = QuantumGroupLifecycle.reconcileForMove(server, groupId);
		// An out-of-range index is rejected after reconciliation, checked against the reconciled
		// group's hypotheticals.
		if (group == null
				|| hypotheticalIndex < 0
				|| hypotheticalIndex >= group.hypotheticals().size()) {
			return null;
		}
		QuantumGroupRuntime runtime = QuantumGroupRuntime.get(server);
		QuantumArrangement departed = runtime.capture(group).orElse(null);
		QuantumArrangement target = group.hypotheticals().get(hypotheticalIndex).pending();
		// The move is refused if the runtime cannot capture the group, any current placement is
		// unconfirmed, the target looks the same as the current state, or inventory slots cannot
		// be reserved for the target.
		if (departed == null
				|| departed.placements().stream().anyMatch(placement -> !placement.confirmed())
				|| departed.hasSameManifestations(target)
				|| !QuantumInventorySnapshots.get(server).canReserve(server, group.id(), target)) {
			return null;
		}
		QuantumMaterializationPlan plan = QuantumMaterializationPlan.prepare(server, group.id(), target,
				OptionalInt.of(hypotheticalIndex));
		if (plan == null) {
			return null;
		}
		QuantumEntanglementRule entanglement = QuantumEntanglementRule.get(server);
		QuantumEntanglementRule.TransportPlan transport = entanglement.planTransport(
				group.id(), group.revision(), hypotheticalIndex, target, riders);
		if (transport == null) {
			return null;
		}
		return new Prepared(server, group, hypotheticalIndex, riders, departed, target, plan, transport);
	}

	static AttemptResult attempt(Prepared candidate) {
		QuantumEntanglementRule entanglement = QuantumEntanglementRule.get(candidate.server());
		// A transport that is not ready begins loading only when it has an assignment; either way
		// the caller must retry later.
		if (!candidate.transport().ready()) {
			if (candidate.transport().assignment() != null) {
				entanglement.beginLoading(candidate.group().id(), candidate.group().revision(),
						candidate.hypotheticalIndex(), candidate.riders(), candidate.transport().assignment());
			}
			return AttemptResult.WAITING;
		}
		MinecraftServer server = candidate.server();
		QuantumGroup group = candidate.group();
		QuantumGroupRuntime runtime = QuantumGroupRuntime.get(server);
		// The old arrangement is deactivated before the target is installed and materialized, and
		// riders are transported afterward.
		QuantumMaterializationPlan.deactivate(server, group.id(), runtime.reconcile(group));
		runtime.install(group.id(), candidate.target());
		candidate.materialization().apply();
		candidate.transport().transport().apply(group.id());
		entanglement.completeTransport(group.id(), candidate.riders());
		// The installed state is captured again so that the persisted active arrangement matches
		// what the runtime holds, falling back to the planned target.
		QuantumArrangement installed = runtime.capture(group).orElse(candidate.target());
		QuantumGroup moved = group.transitionTo(
				candidate.hypotheticalIndex(), candidate.departed(), installed);
		persist(server, moved);
		return AttemptResult.MOVED;
	}

	public static QuantumGroup refreshActive(MinecraftServer server, QuantumGroup group) {
		QuantumGroupRuntime runtime = QuantumGroupRuntime.get(server);
		// Consuming the flag clears it, so an unchanged group is returned as is and saved at most
		// once per change.
		if (!runtime.consumeSnapshotDirty(group.id())) {
			return group;
		}
		return persistActive(server, group, runtime.capture(group).orElse(group.active()));
	}

	/**
	 * Unlike refreshActive, this always captures and clears the dirty flag whether or not it was
	 * set.
	 */
	static QuantumGroup snapshotActive(MinecraftServer server, QuantumGroup group) {
		QuantumGroupRuntime runtime = QuantumGroupRuntime.get(server);
		QuantumArrangement current = runtime.capture(group).orElse(group.active());
		runtime.consumeSnapshotDirty(group.id());
		return persistActive(server, group, current);
	}

	/**
	 * Materializes the committed destination of a group that still has one pending.
	 * A group with no pending target falls back to ordinary active persistence.
	 */
	public static QuantumGroup materializeCommitted(MinecraftServer server, QuantumGroup group) {
		QuantumGroupRuntime runtime = QuantumGroupRuntime.get(server);
		if (!runtime.hasPending(group)) {
			return refreshActive(server, group);
		}
		QuantumArrangement current = runtime.capture(group).orElse(group.active());
		QuantumMaterializationPlan plan = QuantumMaterializationPlan.prepare(
				server, group.id(), current, OptionalInt.empty());
		if (plan == null) {
			// A pending destination is expected to be materializable, so a failed plan throws an
			// error instead of returning.
			throw new AssertionError("Quantum group " + group.id()
					+ " has a committed destination that cannot materialize");
		}
		plan.apply();
		return refreshActive(server, group);
	}

	private static QuantumGroup persistActive(MinecraftServer server, QuantumGroup group, QuantumArrangement active) {
		QuantumGroup refreshed = group.refreshActive(active);
		// Saving and broadcasting happen only when the refreshed group differs from the stored
		// one.
		if (!refreshed.equals(group)) {
			persist(server, refreshed);
		}
		return refreshed;
	}

	private static void persist(MinecraftServer server, QuantumGroup group) {
		// The store is updated before the broadcast, so clients receive the state that will be
		// saved.
		QuantumGroupStore.get(server).put(group);
		QuantumGroupNetwork.broadcast(server, group);
	}

	enum AttemptResult {
		MOVED,
		WAITING
	}

	record Prepared(MinecraftServer server, QuantumGroup group, int hypotheticalIndex,
			List<QuantumEntanglementRule.Rider> riders, QuantumArrangement departed,
			QuantumArrangement target, QuantumMaterializationPlan materialization,
			QuantumEntanglementRule.TransportPlan transport) {
		Prepared {
			// Riders are copied so later changes to the caller's list do not affect the prepared
			// move.
			riders = List.copyOf(riders);
		}

		QuantumEntanglementRule.PlanPriority priority() {
			return transport.priority();
		}
	}
}
