/*
 * Records, for each server player, the revision of every quantum group last sent to them, and uses
 * that record to decide which GroupSyncPayloads to send through a replaceable sender.
 * handleRequest answers explicit client requests, and broadcast pushes a changed group and its
 * aliases to players already holding any of them. tick compares each player's relevant set against
 * the record, sending removals first and then new or changed snapshots. observers reads the same
 * record to report who holds each group, and clear drops it for one server's players.
 */
package net.calnemex.quantumshards.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side quantum-group synchronization policy.
 *
 * <p>Updates flow along three paths: a client requests the definitions it needs; a server-side
 * change sends the group immediately to players that know it; and a pass every third tick sends
 * groups in tracked chunks, owned by the player or held in the open menus, and removes the rest.
 */
public final class QuantumGroupNetwork {
    /**
     * Until setSender is called every payload is discarded, yet sent revisions are still recorded.
     */
    private static BiConsumer<ServerPlayer, GroupSyncPayload> sender = (player, payload) -> {};
    /**
     * Maps each player to group id and the revision last sent; the weak keys let a player's entry
     * go once nothing else references that player object.
     */
    private static final Map<ServerPlayer, Map<UUID, Long>> SENT = new WeakHashMap<>();

    private QuantumGroupNetwork() {
    }

    /**
     * Installs the platform's packet sender; the default sender does nothing.
     */
    public static void setSender(final BiConsumer<ServerPlayer, GroupSyncPayload> replacement) {
        sender = Objects.requireNonNull(replacement, "replacement");
    }

    /**
     * Forgets synchronization revisions for players on the given server.
     */
    public static void clear(final MinecraftServer server) {
        // Matches by server identity, so players belonging to another server instance keep their
        // entries.
        SENT.keySet().removeIf(player -> player.level().getServer() == server);
    }

    /**
     * Returns the current non-spectating players known to possess each quantum group.
     *
     * <p>The result is a detached, immutable snapshot.
     */
    public static Map<UUID, Set<UUID>> observers(final MinecraftServer server) {
        final Map<UUID, Set<UUID>> observers = new HashMap<>();
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            final Map<UUID, Long> sent = SENT.get(player);
            // Spectators are left out even when they have received groups, and players with no
            // record contribute nothing.
            if (player.isSpectator() || sent == null) continue;
            sent.keySet().forEach(groupId -> observers
                    .computeIfAbsent(groupId, ignored -> new HashSet<>())
                    .add(player.getUUID()));
        }
        final Map<UUID, Set<UUID>> frozen = new HashMap<>();
        observers.forEach((groupId, players) -> frozen.put(groupId, Set.copyOf(players)));
        return Map.copyOf(frozen);
    }

    /**
     * Answers a client definition request with every present canonical group.
     */
    public static void handleRequest(final ServerPlayer player, final GroupRequestPayload payload) {
        final QuantumGroupStore store = QuantumGroupStore.get(player.level().getServer());
        // Requested ids are resolved to canonical groups, so two ids merged into one group yield a
        // single snapshot, and ids with no group are dropped. A request carries at most 256
        // distinct ids, so this list stays within GroupSyncPayload.MAX_GROUPS.
        final List<QuantumGroup> groups = payload.groups().stream()
                .map(store::findCanonical)
                .flatMap(Optional::stream)
                .distinct()
                .toList();
        // When nothing resolves, no reply is sent and no revision is recorded.
        if (groups.isEmpty()) return;
        // Example: a request for A and B, where A now points to canonical C and B is canonical,
        // sends snapshots C and B with the single alias A to C.
        final List<GroupSyncPayload.Alias> aliases = payload.groups().stream()
                .map(id -> new GroupSyncPayload.Alias(id, store.canonicalId(id)))
                .filter(alias -> !alias.reference().equals(alias.target()))
                .toList();
        sender.accept(player, new GroupSyncPayload(groups, aliases));
        final Map<UUID, Long> sent = SENT.computeIfAbsent(player, ignored -> new HashMap<>());
        // Revisions are recorded under the groups' own ids, so tick skips them while their
        // revision stays the same.
        groups.forEach(group -> sent.put(group.id(), group.revision()));
    }

    /**
     * Broadcasts one group to every player that already knows it or one of its aliases.
     */
    public static void broadcast(final ServerPlayer source, final QuantumGroup group) {
        broadcast(source.level().getServer(), group);
    }

    /**
     * Broadcasts the canonical group together with all references that now point to it.
     */
    public static void broadcast(final MinecraftServer server, final QuantumGroup group) {
        final QuantumGroupStore store = QuantumGroupStore.get(server);
        // A reference equal to the group's own id is dropped, since an alias to itself would carry
        // nothing.
        final List<GroupSyncPayload.Alias> aliases = store.referencesTo(group.id()).stream()
                .filter(id -> !id.equals(group.id()))
                .map(id -> new GroupSyncPayload.Alias(id, group.id()))
                .toList();
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            final Map<UUID, Long> playerSent = SENT.computeIfAbsent(player, ignored -> new HashMap<>());
            final boolean knowsGroup = playerSent.containsKey(group.id());
            final boolean knowsAlias = aliases.stream()
                    .anyMatch(alias -> playerSent.containsKey(alias.reference()));
            if (!knowsGroup && !knowsAlias) continue;
            if (aliases.isEmpty()) {
                sender.accept(player, new GroupSyncPayload(List.of(group)));
            } else {
                // Aliases are split into batches of MAX_ALIASES, and the snapshot travels only
                // with the first batch: 20,000 aliases go out as 16,384 and then 3,616.
                for (int start = 0; start < aliases.size(); start += GroupSyncPayload.MAX_ALIASES) {
                    final List<GroupSyncPayload.Alias> batch = aliases.subList(
                            start, Math.min(aliases.size(), start + GroupSyncPayload.MAX_ALIASES));
                    // References the player held as groups of their own are listed for removal in
                    // the same payload as their alias. They are then dropped from the record, so
                    // tick does not send them again as removals.
                    final List<UUID> retired = batch.stream()
                            .map(GroupSyncPayload.Alias::reference)
                            .filter(playerSent::containsKey)
                            .toList();
                    sender.accept(player, new GroupSyncPayload(
                            start == 0 ? List.of(group) : List.of(),
                            batch,
                            retired));
                    retired.forEach(playerSent::remove);
                }
            }
            // Recording the revision after sending stops the next tick from resending the same
            // snapshot.
            playerSent.put(group.id(), group.revision());
        }
    }

    /**
     * Every third tick, removes groups no longer relevant to each player and sends newly relevant
     * or changed groups.
     */
    public static void tick(final MinecraftServer server) {
        // Runs on ticks 0, 3, 6 and so on; every other tick returns at once.
        if (server.getTickCount() % 3 != 0) return;
        final QuantumGroupStore store = QuantumGroupStore.get(server);
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            final Set<UUID> relevant = new HashSet<>();
            // Relevance is the union of the groups in each chunk the player tracks, the active
            // groups the player owns in its dimension, and the groups in its menus.
            player.getChunkTrackingView().forEach(
                    chunk -> relevant.addAll(store.groupsInChunk(player.level().dimension(), chunk)));
            relevant.addAll(store.activeGroupsForOwner(player.level().dimension(), player.getUUID()));
            addMenuGroups(player, store, relevant);
            final Map<UUID, Long> sent = SENT.computeIfAbsent(player, ignored -> new HashMap<>());
            final List<UUID> removed = sent.keySet().stream().filter(id -> !relevant.contains(id)).toList();
            for (int start = 0; start < removed.size(); start += GroupSyncPayload.MAX_REMOVED) {
                final List<UUID> batch = removed.subList(
                        start, Math.min(removed.size(), start + GroupSyncPayload.MAX_REMOVED));
                sender.accept(player, new GroupSyncPayload(List.of(), List.of(), batch));
            }
            removed.forEach(sent::remove);
            // A group counts as changed when its recorded revision differs from the current one.
            // An id never sent has no record, and null never equals the revision, so new groups
            // are included; ids that store.find cannot resolve are skipped.
            final List<QuantumGroup> changed = relevant.stream()
                    .map(store::find)
                    .flatMap(Optional::stream)
                    .filter(group -> !Objects.equals(sent.get(group.id()), group.revision()))
                    .toList();
            // Snapshots go out in batches of MAX_GROUPS (256), so 600 changed groups become 256,
            // 256 and 88.
            for (int start = 0; start < changed.size(); start += GroupSyncPayload.MAX_GROUPS) {
                final List<QuantumGroup> batch = changed.subList(
                        start, Math.min(changed.size(), start + GroupSyncPayload.MAX_GROUPS));
                sender.accept(player, new GroupSyncPayload(batch));
                batch.forEach(group -> sent.put(group.id(), group.revision()));
            }
        }
    }

    /**
     * Adds the canonical id of each quantum stack in the inventory menu. The open container menu
     * is scanned only when it is a different menu, so the same slots are not read twice.
     */
    private static void addMenuGroups(
            final ServerPlayer player,
            final QuantumGroupStore store,
            final java.util.Set<UUID> groups
    ) {
        player.inventoryMenu.slots.forEach(slot ->
                QuantumGroupReference.fromItem(slot.getItem())
                        .map(QuantumGroupReference::groupId)
                        .map(store::canonicalId)
                        .ifPresent(groups::add));
        if (player.containerMenu != player.inventoryMenu) {
            player.containerMenu.slots.forEach(slot ->
                    QuantumGroupReference.fromItem(slot.getItem())
                            .map(QuantumGroupReference::groupId)
                            .map(store::canonicalId)
                            .ifPresent(groups::add));
        }
    }
}
