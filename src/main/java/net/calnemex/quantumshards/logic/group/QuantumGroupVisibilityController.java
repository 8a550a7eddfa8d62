/*
 * Decides, once per server tick, whether each quantum group should move to another of its
 * hypothetical placements, based on what clients report seeing. Reports arrive through accept and
 * acceptInventory. They are ignored for spectators and for group revisions that don't match, and
 * are otherwise stored per canonical group id in QuantumGroupObservations. tickAll then reconciles
 * each tracked group's manifestations and judges current and hypothetical visibility. When the
 * current placement is hidden and a move is requested, it tries a transition, coordinating with
 * QuantumEntanglementRule when the group carries riders. Each server gets its own controller from
 * get, and clear drops it together with the entanglement rule's state for that server.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryController;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.network.QuantumGroupNetwork;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class QuantumGroupVisibilityController {
    private static final Map<MinecraftServer, QuantumGroupVisibilityController> CONTROLLERS = new WeakHashMap<>();

    private final MinecraftServer server;
    /**
     * Observation state per canonical group id; tickAll removes entries for groups the store no
     * longer finds.
     */
    private final Map<UUID, QuantumGroupObservations> groups = new HashMap<>();
    /**
     * Tick of the last tickAll run. Starting at Long.MIN_VALUE lets the first call run, and a
     * second call in the same tick returns early.
     */
    private long lastGlobalTick = Long.MIN_VALUE;

    private QuantumGroupVisibilityController(MinecraftServer server) {
        this.server = server;
    }

    public static QuantumGroupVisibilityController get(MinecraftServer server) {
        return CONTROLLERS.computeIfAbsent(server, QuantumGroupVisibilityController::new);
    }

    /**
     * Drops both this server's controller and its entanglement rule state, so a later get starts
     * with no recorded observations.
     */
    public static void clear(MinecraftServer server) {
        CONTROLLERS.remove(server);
        QuantumEntanglementRule.clear(server);
    }

    /**
     * Passes the player's GUI coverage flag to the entanglement rule; spectator reports are
     * ignored here, as in both accept methods.
     */
    public void acceptGuiCoverage(ServerPlayer player, boolean covered) {
        if (player.isSpectator()) {
            return;
        }
        QuantumEntanglementRule.get(this.server).acceptCoverage(player, covered);
    }

    public void accept(ServerPlayer player, long sequence, VisibilitySnapshotPayload.ShardObservation observation) {
        if (player.isSpectator()) {
            return;
        }
        // The reported id is resolved through findCanonical, and state is stored under the
        // resolved group's id rather than the reported one.
        Optional<QuantumGroup> resolved = QuantumGroupStore.get(this.server).findCanonical(observation.groupId());
        if (resolved.isEmpty()) {
            return;
        }
        QuantumGroup group = resolved.get();
        // Masks reported against any other revision are discarded; only reports matching the
        // stored revision are recorded.
        if (group.revision() != observation.revision()) {
            return;
        }
        QuantumGroupObservations state = this.groups.computeIfAbsent(group.id(), ignored -> new QuantumGroupObservations());
        // useRevision runs before accept so the stored masks are tied to the group's current
        // revision.
        state.useRevision(group.revision());
        // Each report is recorded with the current server tick alongside the client's sequence
        // number.
        state.accept(
            player,
            sequence,
            this.server.getTickCount(),
            observation.knownMask(),
            observation.visibleMask()
        );
    }

    public void acceptInventory(
        ServerPlayer player,
        long sequence,
        UUID groupId,
        long revision,
        int knownMask,
        int visibleMask
    ) {
        if (player.isSpectator()) {
            return;
        }
        Optional<QuantumGroup> resolved = QuantumGroupStore.get(this.server).findCanonical(groupId);
        if (resolved.isEmpty() || resolved.get().revision() != revision) {
            return;
        }
        QuantumGroup group = resolved.get();
        QuantumGroupObservations state = this.groups.computeIfAbsent(group.id(), ignored -> new QuantumGroupObservations());
        state.useRevision(group.revision());
        state.accept(player, sequence, this.server.getTickCount(), knownMask, visibleMask);
    }

    public void tickAll() {
        long tick = this.server.getTickCount();
        if (this.lastGlobalTick == tick) {
            return;
        }
        this.lastGlobalTick = tick;
        // The inventory controller is ticked before observers are read or any group is evaluated
        // in this tick.
        QuantumShardInventoryController.tick(this.server);
        Map<UUID, Set<UUID>> observers = QuantumGroupNetwork.observers(this.server);
        // Iterates over a copy of the keys because groups missing from the store are removed from
        // the map inside the loop.
        for (UUID groupId : List.copyOf(this.groups.keySet())) {
            // Uses find, not findCanonical, so a tracked id that no longer resolves directly is
            // dropped along with its pending entanglement plan.
            Optional<QuantumGroup> resolved = QuantumGroupStore.get(this.server).find(groupId);
            if (resolved.isEmpty()) {
                this.groups.remove(groupId);
                QuantumEntanglementRule.get(this.server).cancelPending(groupId);
                continue;
            }
            QuantumGroup group = resolved.get();
            // A group nobody observes gets an empty observer set instead of null.
            tick(group, observers.getOrDefault(group.id(), Set.of()));
        }
    }

    private void tick(QuantumGroup original, Set<UUID> observers) {
        QuantumGroupObservations state = this.groups.computeIfAbsent(original.id(), ignored -> new QuantumGroupObservations());
        // beginTick gates all remaining work; when it returns false, nothing is reconciled or
        // moved for this group.
        if (!state.beginTick(this.server.getTickCount())) {
            return;
        }
        // Only manifestations with a live object count as live; their keys are collected in
        // encounter order.
        List<QuantumManifestation> manifestations =
            QuantumGroupRuntime.get(this.server).reconcile(original);
        Set<QuantumManifestationKey> liveManifestations = new LinkedHashSet<>();
        for (QuantumManifestation manifestation : manifestations) {
            if (manifestation.live() != null) {
                liveManifestations.add(manifestation.key());
            }
        }
        // The group is refreshed after reconciling, and its refreshed revision, observers and live
        // keys are pushed into the state before any visibility is judged.
        QuantumGroup group = QuantumGroupTransitions.refreshActive(this.server, original);
        state.useRevision(group.revision());
        state.expectObservers(observers);
        state.updateLiveManifestations(liveManifestations);
        boolean hasLiveManifestation = !liveManifestations.isEmpty();
        boolean safelyDeferred = QuantumGroupLifecycle.safelyDeferred(this.server, group);
        // With nothing live and no safe deferral there is nothing to hide or move, so evaluation
        // is skipped.
        if (!hasLiveManifestation && !safelyDeferred) {
            return;
        }

        evaluate(group, state, currentInventoryHidden(manifestations), safelyDeferred);
    }

    /**
     * Returns true only when every manifestation is live and sits in a non-player inventory that
     * resolves in its loaded dimension. No non-spectator player may have a container other than
     * their own inventory open in which that inventory appears. An empty list, a player-inventory
     * placement, an unloaded dimension or an unresolvable location all yield false.
     */
    private boolean currentInventoryHidden(List<QuantumManifestation> manifestations) {
        if (manifestations.isEmpty()) {
            return false;
        }
        for (QuantumManifestation manifestation : manifestations) {
            if (manifestation.live() == null
                || !(manifestation.destination() instanceof QuantumShardDestination.Inventory inventory)
                || inventory.location() instanceof QuantumShardInventoryLocation.PlayerInventory) {
                return false;
            }
            ServerLevel level = this.server.getLevel(manifestation.dimension());
            QuantumShardInventoryLocation.Resolved resolved = level == null
                ? null
                : inventory.location().resolve(level).orElse(null);
            if (resolved == null || this.server.getPlayerList().getPlayers().stream()
                .anyMatch(player -> !player.isSpectator()
                    && player.containerMenu != player.inventoryMenu
                    && resolved.appearsIn(player.containerMenu))) {
                return false;
            }
        }
        return true;
    }

    private void evaluate(
        QuantumGroup group,
        QuantumGroupObservations state,
        boolean currentInventoryHidden,
        boolean safelyDeferred
    ) {
        QuantumEntanglementRule rule = QuantumEntanglementRule.get(this.server);
        QuantumEntanglementRule.GroupState entanglement = rule.state(group.id());
        Set<UUID> concealedPlayers = entanglement.playerIds();
        // Current visibility combines the inventory check, safe deferral and the players the
        // entanglement rule reports as concealed.
        QuantumGroupObservations.Visibility current = state.currentVisibility(
            currentInventoryHidden,
            safelyDeferred,
            concealedPlayers
        );
        boolean hypotheticalBecameHidden = false;
        // Hypothetical i is looked up in the state at index i + 1. A hypothetical newly turning
        // hidden is what requests an optional move below.
        for (int hypothetical = 0; hypothetical < group.hypotheticals().size(); hypothetical++) {
            QuantumGroupObservations.Visibility visibility =
                state.visibility(hypothetical + 1, concealedPlayers);
            hypotheticalBecameHidden |= state.observeHypothetical(hypothetical, visibility);
        }
        // A group with riders keeps an entanglement move requested; without riders, any such
        // request is cancelled.
        if (!entanglement.riders().isEmpty()) {
            state.requestEntanglementMove();
        } else {
            state.cancelEntanglementMove();
        }
        state.observeCurrent(current);

        // Moves happen only while the current placement is hidden and the rule is not blocked;
        // otherwise the pending plan set is cleared.
        if (entanglement.blocked() || current != QuantumGroupObservations.Visibility.HIDDEN) {
            rule.retainPending(group.id(), Set.of());
            return;
        }
        if (hypotheticalBecameHidden) {
            state.requestOptionalMove();
        }
        // With no request outstanding, pending plans are cleared and nothing moves.
        if (!state.moveRequested()) {
            rule.retainPending(group.id(), Set.of());
            return;
        }

        List<Integer> hidden = hiddenHypotheticals(group, state, concealedPlayers);
        // requiresMove chooses the required path; otherwise the optional path runs, which may also
        // leave the group where it is.
        if (state.requiresMove()) {
            tryRequiredMove(group.id(), hidden, state, entanglement.riders());
        } else {
            tryOptionalMove(group.id(), hidden, state, entanglement.riders());
        }
    }

    /**
     * Collects zero-based indices of hypotheticals judged HIDDEN, in ascending order, in a fresh
     * ArrayList because callers shuffle it and append to it.
     */
    private static List<Integer> hiddenHypotheticals(
        QuantumGroup group,
        QuantumGroupObservations state,
        Set<UUID> concealedPlayers
    ) {
        List<Integer> hidden = new java.util.ArrayList<>();
        for (int hypothetical = 0; hypothetical < group.hypotheticals().size(); hypothetical++) {
            if (state.visibility(hypothetical + 1, concealedPlayers) == QuantumGroupObservations.Visibility.HIDDEN) {
                hidden.add(hypothetical);
            }
        }
        return hidden;
    }

    private void tryRequiredMove(
        UUID groupId,
        List<Integer> hidden,
        QuantumGroupObservations state,
        List<QuantumEntanglementRule.Rider> riders
    ) {
        if (riders.isEmpty()) {
            tryOrdinaryRequiredMove(groupId, hidden, state);
            return;
        }
        QuantumEntanglementRule entanglement = QuantumEntanglementRule.get(this.server);
        // Pending plans are first narrowed to the hidden hypotheticals, then again to those whose
        // prepare call returned a plan.
        entanglement.retainPending(groupId, Set.copyOf(hidden));

        List<QuantumGroupTransitions.Prepared> candidates = hidden.stream()
            .map(hypothetical -> QuantumGroupTransitions.prepare(this.server, groupId, hypothetical, riders))
            .filter(Objects::nonNull)
            .toList();
        entanglement.retainPending(
            groupId,
            candidates.stream().map(QuantumGroupTransitions.Prepared::hypotheticalIndex).collect(Collectors.toSet())
        );

        // Candidates are tried by tier: PENDING, then KNOWN, then UNKNOWN. A non-empty PENDING
        // tier ends the search after its attempt, even if that attempt did not move. Each tier is
        // collected into an ArrayList because shuffle swaps elements in place.
        List<QuantumGroupTransitions.Prepared> pending = candidates.stream()
            .filter(candidate -> candidate.priority() == QuantumEntanglementRule.PlanPriority.PENDING)
            .collect(Collectors.toCollection(ArrayList::new));
        if (!pending.isEmpty()) {
            attemptPrepared(pending, state);
            return;
        }

        List<QuantumGroupTransitions.Prepared> known = candidates.stream()
            .filter(candidate -> candidate.priority() == QuantumEntanglementRule.PlanPriority.KNOWN)
            .collect(Collectors.toCollection(ArrayList::new));
        if (attemptPrepared(known, state)) {
            return;
        }

        List<QuantumGroupTransitions.Prepared> unknown = candidates.stream()
            .filter(candidate -> candidate.priority() == QuantumEntanglementRule.PlanPriority.UNKNOWN)
            .collect(Collectors.toCollection(ArrayList::new));
        if (attemptPrepared(unknown, state)) {
            return;
        }
        // No tier had a candidate, so no plan stays pending.
        entanglement.retainPending(groupId, Set.of());
    }

    private void tryOrdinaryRequiredMove(UUID groupId, List<Integer> hidden, QuantumGroupObservations state) {
        // Without riders, hidden hypotheticals are tried in random order until one transition
        // succeeds. If none does, each level is asked to shuffle the group within inventories,
        // stopping at the first success.
        shuffle(hidden, this.server.overworld().getRandom());
        for (int hypothetical : hidden) {
            if (QuantumGroupTransitions.tryTransition(this.server, groupId, hypothetical)) {
                state.afterMove();
                return;
            }
        }
        for (ServerLevel level : this.server.getAllLevels()) {
            if (QuantumShardInventoryController.tryShuffle(level, groupId)) {
                state.afterMove();
                return;
            }
        }
    }

    /**
     * Shuffles the candidates and attempts only the first. It returns true whenever the list is
     * non-empty, whether or not that attempt moved, and calls afterMove only for MOVED.
     */
    private boolean attemptPrepared(
        List<QuantumGroupTransitions.Prepared> candidates,
        QuantumGroupObservations state
    ) {
        shuffle(candidates, this.server.overworld().getRandom());
        for (QuantumGroupTransitions.Prepared candidate : candidates) {
            QuantumGroupTransitions.AttemptResult result = QuantumGroupTransitions.attempt(candidate);
            if (result == QuantumGroupTransitions.AttemptResult.MOVED) {
                state.afterMove();
            }
            return true;
        }
        return false;
    }

    private void tryOptionalMove(
        UUID groupId,
        List<Integer> hidden,
        QuantumGroupObservations state,
        List<QuantumEntanglementRule.Rider> riders
    ) {
        // The optional move is consumed up front, so it is spent even when the group stays put.
        state.consumeOptionalMove();
        // The -1 marker stands for staying put: reaching it after the shuffle ends the call. With
        // two hidden hypotheticals, the marker comes first with probability 1/3. Hypotheticals
        // that fail to prepare are skipped, so the marker can also be reached after them.
        hidden.add(-1);
        shuffle(hidden, this.server.overworld().getRandom());
        for (int hypothetical : hidden) {
            if (hypothetical < 0) {
                return;
            }
            QuantumGroupTransitions.Prepared candidate = QuantumGroupTransitions.prepare(
                this.server,
                groupId,
                hypothetical,
                riders
            );
            if (candidate == null) {
                continue;
            }
            // Only the first candidate that prepares is attempted; any result ends the call.
            QuantumGroupTransitions.AttemptResult result = QuantumGroupTransitions.attempt(candidate);
            if (result == QuantumGroupTransitions.AttemptResult.MOVED) {
                state.afterMove();
                return;
            }
            return;
        }
    }

    /**
     * Fisher–Yates shuffle in place: each index from the end swaps with a position at or below it.
     * The list must support set, which is why callers pass ArrayLists.
     */
    private static <T> void shuffle(List<T> values, RandomSource random) {
        for (int index = values.size() - 1; index > 0; index--) {
            int other = random.nextInt(index + 1);
            T value = values.get(index);
            values.set(index, values.get(other));
            values.set(other, value);
        }
    }
}
