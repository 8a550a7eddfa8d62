/*
 * Holds the visibility state of one group for a single revision. Each player's report carries a
 * sequence number, a tick, and two bitmasks over arrangement indices: the bits that player knows
 * about and the bits that player sees. visibility combines the reports of expected observers into
 * VISIBLE, HIDDEN or UNKNOWN for one bit. observeCurrent and observeHypothetical turn changes in
 * visibility into move requests. A new revision, a changed set of live manifestations, or
 * afterMove clears all reports and flags.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.logic.QuantumShardLimits;
import net.minecraft.server.level.ServerPlayer;

final class QuantumGroupObservations {
	private final Map<UUID, Observation> players = new HashMap<>();
	private final Set<Integer> visibleHypotheticals = new HashSet<>();
	private long revision = Long.MIN_VALUE;
	private long lastTick = Long.MIN_VALUE;
	private boolean currentWasVisible;
	private boolean requiredMove;
	private boolean entanglementMove;
	private boolean optionalMove;
	private Set<QuantumManifestationKey> liveManifestations = Set.of();
	private Set<UUID> expectedObservers = Set.of();

	/**
	 * Passing the same revision again keeps the collected state.
	 */
	void useRevision(long replacement) {
		if (revision != replacement) {
			revision = replacement;
			reset();
		}
	}

	/**
	 * Returns true only on the first call for a given tick. That call also drops reports older
	 * than the retention window.
	 */
	boolean beginTick(long tick) {
		if (lastTick == tick) {
			return false;
		}
		lastTick = tick;
		players.values().removeIf(observation -> tick - observation.tick() > QuantumShardLimits.VISIBILITY_REPORT_RETENTION_TICKS);
		return true;
	}

	void expectObservers(Set<UUID> observerIds) {
		expectedObservers = Set.copyOf(observerIds);
		// Reports from players who are no longer expected observers are discarded.
		players.keySet().retainAll(expectedObservers);
	}

	void updateLiveManifestations(Set<QuantumManifestationKey> replacement) {
		// An empty set is ignored and the previous set kept. Only a change from one non-empty set
		// to a different one resets the state.
		if (replacement.isEmpty()) {
			return;
		}
		if (!liveManifestations.isEmpty() && !liveManifestations.equals(replacement)) {
			reset();
		}
		liveManifestations = Set.copyOf(replacement);
	}

	/**
	 * Within the retention window, an older sequence is ignored and an equal sequence is merged;
	 * anything else replaces the report. For example, seq 4 known 0b011 visible 0b001, followed by
	 * seq 4 known 0b100 visible 0b100, becomes known 0b111 visible 0b101.
	 */
	void accept(ServerPlayer player, long sequence, long tick, int knownMask, int visibleMask) {
		Observation previous = players.get(player.getUUID());
		if (previous != null && tick - previous.tick() <= QuantumShardLimits.VISIBILITY_REPORT_RETENTION_TICKS) {
			if (sequence < previous.sequence()) {
				return;
			}
			if (sequence == previous.sequence()) {
				players.put(player.getUUID(), previous.merge(tick, knownMask, visibleMask));
				return;
			}
		}
		// Visible bits are masked by known bits, so a bit can never be visible without being
		// known.
		players.put(player.getUUID(), new Observation(sequence, tick, knownMask, visibleMask & knownMask));
	}

	Visibility visibility(int bit, Set<UUID> concealedPlayers) {
		// With no expected observers, or with some observer concealed, the bit starts out as
		// hidden.
		boolean hidden = expectedObservers.isEmpty() || !concealedPlayers.isEmpty();
		boolean unknown = false;
		for (UUID playerId : expectedObservers) {
			if (concealedPlayers.contains(playerId)) {
				continue;
			}
			Observation observation = players.get(playerId);
			if (observation == null) {
				unknown = true;
			} else if ((observation.knownMask() & (1 << bit)) == 0) {
				unknown = true;
			} else if ((observation.visibleMask() & (1 << bit)) != 0) {
				// One unconcealed observer who sees the bit is enough for VISIBLE.
				return Visibility.VISIBLE;
			} else {
				hidden = true;
			}
		}
		// Any unconcealed observer with no report, or who does not know the bit, makes the result
		// UNKNOWN. For example, if A reports hidden and B has not reported, the result is UNKNOWN.
		return hidden && !unknown ? Visibility.HIDDEN : Visibility.UNKNOWN;
	}

	Visibility currentVisibility(boolean inventoryHidden, boolean safelyDeferred, Set<UUID> concealedPlayers) {
		// Bit 0 is the one read as the current arrangement. An UNKNOWN result becomes HIDDEN when
		// the inventory is hidden or the group is safely deferred.
		Visibility current = visibility(0, concealedPlayers);
		if (current == Visibility.UNKNOWN && (inventoryHidden || safelyDeferred)) {
			current = Visibility.HIDDEN;
		}
		return current;
	}

	boolean observeHypothetical(int index, Visibility visibility) {
		if (visibility == Visibility.VISIBLE) {
			visibleHypotheticals.add(index);
			return false;
		}
		// Returns true once, when a hypothetical that was seen visible is now hidden. Removing the
		// index keeps the same change from reporting twice.
		return visibility == Visibility.HIDDEN && visibleHypotheticals.remove(index);
	}

	void observeCurrent(Visibility visibility) {
		// Seeing the current arrangement cancels required and optional moves. Hiding it after it
		// was seen makes a move required, and only once per sighting. The entanglement flag is
		// left untouched here.
		if (visibility == Visibility.VISIBLE) {
			currentWasVisible = true;
			requiredMove = false;
			optionalMove = false;
		} else if (visibility == Visibility.HIDDEN && currentWasVisible) {
			currentWasVisible = false;
			requiredMove = true;
		}
	}

	void requestOptionalMove() {
		optionalMove = true;
	}

	void requestEntanglementMove() {
		entanglementMove = true;
	}

	void cancelEntanglementMove() {
		entanglementMove = false;
	}

	boolean moveRequested() {
		return requiredMove || entanglementMove || optionalMove;
	}

	boolean requiresMove() {
		// Unlike moveRequested, an optional move alone does not make a move required.
		return requiredMove || entanglementMove;
	}

	void consumeOptionalMove() {
		optionalMove = false;
	}

	void afterMove() {
		reset();
	}

	private void reset() {
		players.clear();
		visibleHypotheticals.clear();
		currentWasVisible = false;
		requiredMove = false;
		entanglementMove = false;
		optionalMove = false;
		liveManifestations = Set.of();
	}

	private record Observation(long sequence, long tick, int knownMask, int visibleMask) {
		/**
		 * Keeps the original sequence, takes the newer tick, ORs both masks together and masks
		 * visible bits by the merged known bits.
		 */
		private Observation merge(long replacementTick, int replacementKnown, int replacementVisible) {
			int mergedKnown = knownMask | replacementKnown;
			return new Observation(sequence, replacementTick, mergedKnown, (visibleMask | replacementVisible)
					& mergedKnown);
		}
	}

	enum Visibility { UNKNOWN, HIDDEN, VISIBLE }
}
