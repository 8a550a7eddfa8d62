/*
 * Client-side cache of quantum groups keyed by id, with aliases from one id to another and a set
 * of ids already requested from the server. A lookup that misses sends one request per id until a
 * sync payload answers it. Sync payloads remove, replace and alias entries, and clear empties all
 * three maps.
 */
package net.calnemex.quantumshards.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.network.GroupRequestPayload;
import net.calnemex.quantumshards.network.GroupSyncPayload;

public final class QuantumClientGroups {
	private static final Map<UUID, QuantumGroup> GROUPS = new HashMap<>();
	private static final Set<UUID> REQUESTED = new HashSet<>();
	private static final Map<UUID, UUID> ALIASES = new HashMap<>();
	private static Consumer<GroupRequestPayload> sender = payload -> {
	};

	private QuantumClientGroups() {
	}

	public static void setSender(Consumer<GroupRequestPayload> replacement) {
		sender = Objects.requireNonNull(replacement, "replacement");
	}

	public static Optional<QuantumGroup> find(UUID id) {
		var target = ALIASES.getOrDefault(id, id);
		var group = GROUPS.get(target);
		// The set records the id that was asked for, not the alias target, so each unknown id is
		// requested once until a sync clears it.
		if (group == null && REQUESTED.add(id)) {
			sender.accept(new GroupRequestPayload(List.of(id)));
		}
		return Optional.ofNullable(group);
	}

	public static void accept(GroupSyncPayload payload) {
		for (var groupId : payload.removed()) {
			GROUPS.remove(groupId);
			REQUESTED.remove(groupId);
			// Removing a group also drops aliases pointing to or from it, so a later find sends a
			// new request.
			ALIASES.entrySet().removeIf(entry -> entry.getKey().equals(groupId) || entry.getValue().equals(groupId));
		}
		for (var group : payload.groups()) {
			var current = GROUPS.get(group.id());
			// Only a changed revision replaces the cached group; an equal revision keeps the
			// existing instance.
			if (current == null || current.revision() != group.revision()) {
				GROUPS.put(group.id(), group);
			}
			REQUESTED.remove(group.id());
		}
		for (var alias : payload.aliases()) {
			ALIASES.put(alias.reference(), alias.target());
			REQUESTED.remove(alias.reference());
		}
	}

	public static Collection<QuantumGroup> groups() {
		// Returns a snapshot, which later syncs do not change.
		return List.copyOf(GROUPS.values());
	}

	public static void clear() {
		GROUPS.clear();
		REQUESTED.clear();
		ALIASES.clear();
	}
}
