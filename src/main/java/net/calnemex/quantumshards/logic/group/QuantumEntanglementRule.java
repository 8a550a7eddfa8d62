/*
 * Decides, once per server tick, which players standing on quantum shards may be carried with
 * their shard group, and plans where they land when the group moves. refresh scans live,
 * non-spectator players for shards under their feet and runs each through a visibility latch fed
 * by client coverage reports and darkness probes. It then publishes an immutable map from group id
 * to riders and a blocked flag. planTransport groups riders by the shard they stand on, rates
 * every block target for each source, and backtracks through search modes that admit less and less
 * certain targets until each source has its own target. Targets that are not yet loaded get a
 * pending transport holding reference-counted chunk tickets; once the area loads, the same plan is
 * revalidated against the live world.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardLimits;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

final class QuantumEntanglementRule {
    /**
     * Largest height in blocks between a shard's top face and a player's feet at which the shard
     * still counts as under the player; it bounds the downward scan in nearbyShards.
     */
    private static final double MAX_SHARD_GAP = 1.3;
    /**
     * Tolerance that stops bounding-box faces lying exactly on a block boundary from pulling in
     * the neighbouring column, and lets feet a hair below a shard top still count.
     */
    private static final double POSITION_EPSILON = 1.0E-7;
    /**
     * One controller per server, held weakly so an unreferenced server drops out; clear removes
     * the entry explicitly and releases its tickets.
     */
    private static final Map<MinecraftServer, QuantumEntanglementRule> CONTROLLERS = new WeakHashMap<>();

    private final MinecraftServer server;
    /**
     * Latest client report per player of whether a screen covers the view, stamped with the server
     * tick; a missing or expired report makes the player's concealment UNKNOWN.
     */
    private final Map<UUID, Coverage> coverage = new HashMap<>();
    /**
     * Latches outlive a single tick so a visible-to-concealed transition can be seen across
     * consecutive refreshes.
     */
    private final Map<UUID, PlayerLatch> playerLatches = new HashMap<>();
    /**
     * At most one pending transport per group; each holds chunk leases that must be released
     * whenever it is removed.
     */
    private final Map<UUID, PendingTransport> pendingTransports = new HashMap<>();
    /**
     * Live lease count per dimension, chunk and radius; the entanglement ticket for a key is
     * removed only when its count drops from one to zero.
     */
    private final Map<LeaseKey, Integer> ticketReferences = new HashMap<>();
    /**
     * Replaced whole on each refresh; groups nobody is near or riding are absent and read back as
     * GroupState.EMPTY.
     */
    private Map<UUID, GroupState> groups = Map.of();
    /**
     * Starts at the smallest long so the first state call always refreshes.
     */
    private long snapshotTick = Long.MIN_VALUE;

    private QuantumEntanglementRule(MinecraftServer server) {
        this.server = server;
    }

    static QuantumEntanglementRule get(MinecraftServer server) {
        return CONTROLLERS.computeIfAbsent(server, QuantumEntanglementRule::new);
    }

    /**
     * Releases the leases of every pending transport so each ticket reference this controller took
     * is given back before the controller is dropped.
     */
    static void clear(MinecraftServer server) {
        QuantumEntanglementRule controller = CONTROLLERS.remove(server);
        if (controller != null) {
            controller.pendingTransports.values().forEach(controller::release);
        }
    }

    /**
     * A later report from the same player replaces the earlier one and restarts its retention
     * window.
     */
    void acceptCoverage(ServerPlayer player, boolean covered) {
        coverage.put(player.getUUID(), new Coverage(covered, server.getTickCount()));
    }

    /**
     * Refreshes at most once per server tick, so every caller in the same tick sees the same
     * snapshot.
     */
    GroupState state(UUID groupId) {
        refresh();
        return groups.getOrDefault(groupId, GroupState.EMPTY);
    }

    /**
     * Called after a transport is applied: drops the group's pending transport and its leases, and
     * clears each rider's pending flag, so that rider must again be seen going from visible to
     * concealed before it can be carried again.
     */
    void completeTransport(UUID groupId, List<Rider> riders) {
        cancelPending(groupId);
        riders.forEach(rider -> {
            PlayerLatch latch = playerLatches.get(rider.player().getUUID());
            if (latch != null) {
                latch.complete();
            }
        });
    }

    /**
     * Returns a ready plan with a live-validated transport, a pending plan while this group's
     * leased chunks are still loading, or a loading plan when the best assignment needs unloaded
     * chunks. Returns null when no assignment exists, validation fails, or a pending transport for
     * this group is waiting on a different hypothetical arrangement.
     */
    @Nullable TransportPlan planTransport(
            UUID groupId,
            long revision,
            int hypotheticalIndex,
            QuantumArrangement target,
            List<Rider> riders) {
        // With no riders nothing has to land anywhere, so the empty transport is ready at once.
        if (riders.isEmpty()) {
            return TransportPlan.ready(Transport.EMPTY);
        }

        RiderSignature signature = RiderSignature.of(riders);
        PendingTransport pending = pendingTransports.get(groupId);
        if (pending != null) {
            // A new revision or a changed rider set means the stored assignment answered a
            // different request, so it is dropped and a fresh search follows.
            if (!pending.matchesRequest(revision, signature)) {
                cancelPending(groupId);
            } else if (pending.hypotheticalIndex() != hypotheticalIndex) {
                // Returning null here leaves the pending transport and its tickets in place.
                return null;
            } else if (!pending.completed()) {
                return TransportPlan.pending();
            } else {
                // The pending entry is removed before revalidation; if the world changed and
                // validation fails, its leases are already released and control falls through to a
                // fresh search.
                Assignment assignment = pending.assignment();
                cancelPending(groupId);
                Transport transport = validateAssignment(assignment, riders);
                if (transport != null) {
                    return TransportPlan.retained(transport);
                }
            }
        }

        Assignment assignment = findAssignment(target, riders);
        if (assignment == null) {
            return null;
        }
        // Only a READY assignment is checked against the live world now; CACHED or UNKNOWN
        // assignments come back as loading plans for beginLoading.
        if (assignment.readiness() == Readiness.READY) {
            Transport transport = validateAssignment(assignment, riders);
            return transport == null ? null : TransportPlan.ready(transport);
        }
        return TransportPlan.loading(assignment);
    }

    /**
     * Ignores the call when the group already has a pending transport, so repeated calls cannot
     * stack a second set of tickets. If no lease could be taken, nothing is stored and the next
     * planTransport searches afresh.
     */
    void beginLoading(UUID groupId, long revision, int hypotheticalIndex, List<Rider> riders, Assignment assignment) {
        if (pendingTransports.containsKey(groupId)) {
            return;
        }
        List<ChunkLease> leases = acquireTickets(assignment, riders);
        if (!leases.isEmpty()) {
            pendingTransports.put(groupId, new PendingTransport(
                    revision,
                    hypotheticalIndex,
                    RiderSignature.of(riders),
                    assignment,
                    leases
            ));
        }
    }

    /**
     * Cancels the group's pending transport when its hypothetical index is not in the allowed set;
     * an empty set cancels any pending transport.
     */
    void retainPending(UUID groupId, Set<Integer> allowedHypotheticals) {
        PendingTransport pending = pendingTransports.get(groupId);
        if (pending != null && !allowedHypotheticals.contains(pending.hypotheticalIndex())) {
            cancelPending(groupId);
        }
    }

    /**
     * Does nothing when the group has no pending transport; otherwise removes it and releases its
     * leases.
     */
    void cancelPending(UUID groupId) {
        PendingTransport removed = pendingTransports.remove(groupId);
        if (removed != null) {
            release(removed);
        }
    }

    /**
     * Candidates are only block destinations, with duplicate positions removed. The search modes
     * run in declaration order, so an assignment built only from READY targets is preferred over
     * one needing CACHED targets, which is preferred over one needing UNKNOWN ones.
     */
    private @Nullable Assignment findAssignment(QuantumArrangement target, List<Rider> riders) {
        List<SourceRiders> sources = sourceRiders(riders);
        List<TargetKey> candidates = target.placements().stream()
                .filter(placement -> placement.destination() instanceof QuantumShardDestination.Block)
                .map(placement -> new TargetKey(
                        placement.dimension(),
                        ((QuantumShardDestination.Block) placement.destination()).position()
                ))
                .distinct()
                .collect(java.util.stream.Collectors.toCollection(ArrayList::new));
        // The search takes the first fitting target, so this shuffled order decides which of
        // several valid targets each source gets.
        shuffle(candidates, server.overworld().getRandom());

        Map<SourceKey, Map<TargetKey, Readiness>> assessments = assessTargets(sources, candidates);
        // Most constrained sources are placed first to prune the search early.
        sources.sort(Comparator.comparingInt(source -> availableTargets(source, assessments)));
        // Each pass starts from empty reserved and anchor collections, so a failed pass leaves
        // nothing behind for the next.
        for (SearchMode mode : SearchMode.values()) {
            Assignment assignment = searchAssignment(
                    sources,
                    candidates,
                    assessments,
                    mode,
                    0,
                    new HashSet<>(),
                    new ArrayList<>(),
                    Readiness.READY
            );
            if (assignment != null) {
                return assignment;
            }
        }
        return null;
    }

    /**
     * Depth-first backtracking: each level places one source, in sorted order, on an unreserved
     * candidate that is not its own shard and whose rating the mode accepts, then recurses. The
     * readiness passed down is the worst so far; anchors rated READY and CACHED yield a CACHED
     * assignment.
     */
    private @Nullable Assignment searchAssignment(
            List<SourceRiders> sources,
            List<TargetKey> candidates,
            Map<SourceKey, Map<TargetKey, Readiness>> assessments,
            SearchMode mode,
            int sourceIndex,
            Set<TargetKey> reserved,
            List<Anchor> anchors,
            Readiness readiness) {
        // Every source has a target; the anchors are copied out of the shared working list.
        if (sourceIndex >= sources.size()) {
            return new Assignment(List.copyOf(anchors), readiness);
        }
        SourceRiders source = sources.get(sourceIndex);
        for (TargetKey target : candidates) {
            if (reserved.contains(target) || target.matches(source.source())) {
                continue;
            }
            // The lookup always finds an entry, because assessTargets rated every candidate for
            // every source before the search began.
            Readiness assessment = assessments.get(source.source()).get(target);
            if (!mode.accepts(assessment)) {
                continue;
            }
            reserved.add(target);
            anchors.add(new Anchor(source.source(), target));
            Assignment result = searchAssignment(
                    sources,
                    candidates,
                    assessments,
                    mode,
                    sourceIndex + 1,
                    reserved,
                    anchors,
                    Readiness.max(readiness, assessment)
            );
            if (result != null) {
                return result;
            }
            // Undoing both additions before trying the next candidate keeps the shared reserved
            // set and anchor list exact for sibling branches.
            anchors.remove(anchors.size() - 1);
            reserved.remove(target);
        }
        return null;
    }

    /**
     * Rates one target for one source's riders. If the chunks around the target are loaded the
     * answer is exact: READY when every rider passes the live checks, else IMPOSSIBLE. Otherwise
     * border and build-height checks still run, and the target block is then inspected directly
     * when its own chunk is loaded, or the snapshot cache is asked when it is not.
     */
    private Readiness assess(TargetKey target, List<Rider> riders) {
        ServerLevel level = server.getLevel(target.dimension());
        if (level == null) {
            return Readiness.IMPOSSIBLE;
        }
        int radius = requiredRadius(riders);
        if (areaLoaded(level, target.position(), radius)) {
            return validateArrivals(level, target.position(), riders, true) == null
                    ? Readiness.IMPOSSIBLE
                    : Readiness.READY;
        }
        // Only world-border and build-height checks run here, since collision and darkness need
        // the surrounding area loaded.
        if (validateArrivals(level, target.position(), riders, false) == null) {
            return Readiness.IMPOSSIBLE;
        }
        boolean requiresDarkness = riders.stream().anyMatch(Rider::requiresDarkDestination);
        QuantumEntanglementSnapshots.Assessment snapshot;
        // Only the target chunk is loaded here, not the full radius, so even a passing check
        // yields CACHED rather than READY.
        if (level.isLoaded(target.position())) {
            BlockPos above = target.position().above();
            // A full collision block directly above the shard rules the target out; when a dark
            // destination is required, any block or sky light at the target does too.
            boolean impossible = level.getBlockState(above).isCollisionShapeFullBlock(level, above)
                    || requiresDarkness
                    && (level.getBrightness(LightLayer.BLOCK, target.position()) > 0
                    || level.getBrightness(LightLayer.SKY, target.position()) > 0);
            snapshot = impossible
                    ? QuantumEntanglementSnapshots.Assessment.IMPOSSIBLE
                    : QuantumEntanglementSnapshots.Assessment.POSSIBLE;
        } else {
            snapshot = QuantumEntanglementSnapshots.get(server)
                    .assess(target.dimension(), target.position(), requiresDarkness);
        }
        return switch (snapshot) {
            case IMPOSSIBLE -> Readiness.IMPOSSIBLE;
            case POSSIBLE -> Readiness.CACHED;
            case UNKNOWN -> Readiness.UNKNOWN;
        };
    }

    /**
     * Rechecks an assignment against the live world just before use. Each source's rider list must
     * be claimed by exactly one anchor: a count mismatch, an anchor whose source is unknown or
     * already claimed, or an unclaimed source all give null. Every target area must be loaded at
     * the radius its riders need.
     */
    private @Nullable Transport validateAssignment(Assignment assignment, List<Rider> riders) {
        Map<SourceKey, List<Rider>> sources = sourceRiders(riders).stream()
                .collect(java.util.stream.Collectors.toMap(
                        SourceRiders::source,
                        SourceRiders::riders,
                        (first, ignored) -> first,
                        LinkedHashMap::new
                ));
        if (sources.size() != assignment.anchors().size()) {
            return null;
        }
        List<Arrival> arrivals = new ArrayList<>(riders.size());
        for (Anchor anchor : assignment.anchors()) {
            List<Rider> source = sources.remove(anchor.source());
            ServerLevel level = server.getLevel(anchor.target().dimension());
            if (source == null || level == null || !areaLoaded(level, anchor.target().position(), requiredRadius(source))) {
                return null;
            }
            List<Arrival> attempted = validateArrivals(level, anchor.target().position(), source, true);
            if (attempted == null) {
                return null;
            }
            arrivals.addAll(attempted);
        }
        return sources.isEmpty() ? new Transport(arrivals) : null;
    }

    /**
     * Places each rider at the target with the same offset it had from its own shard. A rider at
     * (10.3, 65.0, 20.7) on a shard at (10, 64, 20) has offset (0.3, 1.0, 0.7); at target (100,
     * 70, -5) its feet land at (100.3, 71.0, -4.7). One failing rider makes the whole result null.
     */
    private @Nullable List<Arrival> validateArrivals(
            ServerLevel level,
            BlockPos position,
            List<Rider> riders,
            boolean liveWorld) {
        List<Arrival> attempted = new ArrayList<>(riders.size());
        for (Rider rider : riders) {
            Vec3 feet = Vec3.atLowerCornerOf(position).add(rider.offset());
            Vec3 camera = feet.add(rider.eyeOffset());
            // Shifting the current bounding box by the same vector as the feet gives the box the
            // player would occupy after arrival.
            Vec3 movement = feet.subtract(rider.player().position());
            AABB bounds = rider.player().getBoundingBox().move(movement);
            // Collision and darkness can only be checked against a loaded world.
            if (!level.getWorldBorder().isWithinBounds(bounds)
                    || !level.isInWorldBounds(BlockPos.containing(feet))
                    || liveWorld && !level.noBlockCollision(rider.player(), bounds)
                    || liveWorld && rider.requiresDarkDestination()
                    && !QuantumDarknessProbe.isDark(level, camera, position)) {
                return null;
            }
            attempted.add(new Arrival(rider.player(), level, feet, rider.velocity()));
        }
        return attempted;
    }

    /**
     * Takes one entanglement ticket per target chunk at the largest radius any anchor there needs;
     * anchors in one chunk needing radii 1 and 2 share one radius-2 ticket. Returns an empty list,
     * with no references held, when an anchor's source has no riders or a target dimension is
     * missing.
     */
    private List<ChunkLease> acquireTickets(Assignment assignment, List<Rider> riders) {
        Map<SourceKey, List<Rider>> sources = sourceRiders(riders).stream()
                .collect(java.util.stream.Collectors.toMap(
                        SourceRiders::source,
                        SourceRiders::riders
                ));
        Map<TicketKey, Integer> radii = new HashMap<>();
        for (Anchor anchor : assignment.anchors()) {
            List<Rider> source = sources.get(anchor.source());
            if (source == null) {
                return List.of();
            }
            TicketKey key = new TicketKey(
                    anchor.target().dimension(),
                    ChunkPos.containing(anchor.target().position())
            );
            radii.merge(key, requiredRadius(source), Math::max);
        }

        List<ChunkLease> leases = new ArrayList<>(radii.size());
        try {
            for (Map.Entry<TicketKey, Integer> entry : radii.entrySet()) {
                TicketKey key = entry.getKey();
                int radius = entry.getValue();
                ServerLevel level = server.getLevel(key.dimension());
                if (level == null) {
                    release(leases);
                    return List.of();
                }
                LeaseKey leaseKey = new LeaseKey(key.dimension(), key.chunk(), radius);
                level.getChunkSource().addTicketWithRadius(
                        QuantumChunkTickets.entanglement(),
                        key.chunk(),
                        radius
                );
                // addExact throws on overflow instead of wrapping the count.
                ticketReferences.merge(leaseKey, 1, Math::addExact);
                leases.add(new ChunkLease(leaseKey, level));
            }
        } catch (RuntimeException exception) {
            // References taken before the failure are given back before the exception propagates.
            release(leases);
            throw exception;
        }
        return List.copyOf(leases);
    }

    private void release(PendingTransport pending) {
        release(pending.leases());
    }

    /**
     * Decrements each lease's count and, when the last reference goes, removes the ticket with the
     * radius it was added at; leases with no recorded count are skipped.
     */
    private void release(List<ChunkLease> leases) {
        for (ChunkLease lease : leases) {
            LeaseKey key = lease.key();
            Integer references = ticketReferences.get(key);
            if (references == null) {
                continue;
            }
            if (references > 1) {
                ticketReferences.put(key, references - 1);
                continue;
            }
            ticketReferences.remove(key);
            lease.level().getChunkSource().removeTicketWithRadius(
                    QuantumChunkTickets.entanglement(),
                    key.chunk(),
                    key.radius()
            );
        }
    }

    /**
     * Groups riders by the dimension and position of the shard they stand on, keeping first-seen
     * order; the list is mutable so findAssignment can sort it.
     */
    private static List<SourceRiders> sourceRiders(List<Rider> riders) {
        Map<SourceKey, List<Rider>> grouped = new LinkedHashMap<>();
        for (Rider rider : riders) {
            grouped.computeIfAbsent(
                    new SourceKey(rider.sourceLevel().dimension(), rider.source()),
                    ignored -> new ArrayList<>()
            ).add(rider);
        }
        return grouped.entrySet().stream()
                .map(entry -> new SourceRiders(entry.getKey(), List.copyOf(entry.getValue())))
                .collect(java.util.stream.Collectors.toCollection(ArrayList::new));
    }

    /**
     * Fills the full source-by-candidate grid up front; a candidate at the source's own shard is
     * IMPOSSIBLE without being assessed.
     */
    private Map<SourceKey, Map<TargetKey, Readiness>> assessTargets(List<SourceRiders> sources, List<TargetKey> candidates) {
        Map<SourceKey, Map<TargetKey, Readiness>> assessments = new HashMap<>();
        for (SourceRiders source : sources) {
            Map<TargetKey, Readiness> targets = new HashMap<>();
            for (TargetKey candidate : candidates) {
                targets.put(candidate, candidate.matches(source.source())
                        ? Readiness.IMPOSSIBLE
                        : assess(candidate, source.riders()));
            }
            assessments.put(source.source(), Map.copyOf(targets));
        }
        return Map.copyOf(assessments);
    }

    /**
     * Counts candidates some search mode could accept, meaning every one not rated IMPOSSIBLE.
     */
    private static int availableTargets(
            SourceRiders source,
            Map<SourceKey, Map<TargetKey, Readiness>> assessments) {
        return (int) assessments.get(source.source()).values().stream()
                .filter(readiness -> readiness != Readiness.IMPOSSIBLE)
                .count();
    }

    /**
     * Any rider needing a dark destination widens the area to two chunks around the target chunk;
     * otherwise one is enough.
     */
    private static int requiredRadius(List<Rider> riders) {
        return riders.stream().anyMatch(Rider::requiresDarkDestination) ? 2 : 1;
    }

    private static boolean areaLoaded(ServerLevel level, BlockPos position, int radius) {
        return areaLoaded(level, ChunkPos.containing(position), radius);
    }

    /**
     * Checks a square of (2r+1) squared chunks, 9 for radius 1 and 25 for radius 2; getChunkNow
     * loads nothing, so only chunks already in memory count.
     */
    private static boolean areaLoaded(ServerLevel level, ChunkPos center, int radius) {
        for (int x = center.x() - radius; x <= center.x() + radius; x++) {
            for (int z = center.z() - radius; z <= center.z() + radius; z++) {
                if (level.getChunkSource().getChunkNow(x, z) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    private void refresh() {
        long tick = server.getTickCount();
        if (snapshotTick == tick) {
            return;
        }
        snapshotTick = tick;
        // Stale reports are dropped first so they count as missing and yield UNKNOWN concealment
        // in this pass.
        coverage.values().removeIf(value -> tick - value.tick() > QuantumShardLimits.VISIBILITY_REPORT_RETENTION_TICKS);

        Map<UUID, List<Rider>> riders = new HashMap<>();
        Set<UUID> blocked = new HashSet<>();
        Set<UUID> activePlayers = new HashSet<>();
        QuantumGroupStore store = QuantumGroupStore.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Dead players and spectators neither ride nor block groups, and their latches are
            // dropped below.
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }
            UUID playerId = player.getUUID();
            activePlayers.add(playerId);
            ServerLevel level = player.level();
            ShardProximity proximity = nearbyShards(level, player, store);
            Map<UUID, BlockPos> nearby = new HashMap<>(proximity.groups());
            BlockPos support = player.getOnPos();
            // The support block from getOnPos can lie outside the scanned columns, so it is
            // checked on its own while the player is on the ground.
            boolean nearAnyShard = proximity.anyShard() || player.onGround() && isShard(level, support);
            UUID supportGroup = player.onGround() ? shardGroup(level, support, store) : null;
            if (supportGroup != null) {
                nearby.putIfAbsent(supportGroup, support.immutable());
            }

            PlayerLatch latch = playerLatches.computeIfAbsent(playerId, ignored -> new PlayerLatch());
            // Leaving every shard clears the latch, so the next approach starts a fresh
            // visible-to-concealed sequence.
            if (!nearAnyShard) {
                latch.reset();
                continue;
            }
            // Groups the player is near but not standing on must not move.
            for (UUID groupId : nearby.keySet()) {
                if (!groupId.equals(supportGroup)) {
                    blocked.add(groupId);
                }
            }
            // Near a shard but not on a grouped one: the latch is neither observed nor reset.
            if (supportGroup == null) {
                continue;
            }
            Coverage view = coverage.get(playerId);
            Concealment concealment = concealment(player, level, support, view);
            latch.observe(concealment);
            // A player on the group who has not made a clean visible-to-concealed transition
            // blocks that group instead of riding it.
            if (!latch.canTransport()) {
                blocked.add(supportGroup);
                continue;
            }

            Vec3 position = player.position();
            // canTransport needs a continuous, concealed latch, so concealment here is DARK or
            // GUI_COVERED and the dark-destination flag holds only for DARK.
            riders.computeIfAbsent(supportGroup, ignored -> new ArrayList<>()).add(new Rider(
                    player,
                    level,
                    support,
                    position.subtract(Vec3.atLowerCornerOf(support)),
                    player.getEyePosition().subtract(position),
                    player.getDeltaMovement(),
                    concealment != Concealment.GUI_COVERED
            ));
        }
        playerLatches.keySet().removeIf(playerId -> !activePlayers.contains(playerId));

        Map<UUID, GroupState> replacement = new HashMap<>();
        // A group can have riders and be blocked at once when another player stands near it
        // without standing on it.
        Set<UUID> affectedGroups = new HashSet<>(blocked);
        affectedGroups.addAll(riders.keySet());
        affectedGroups.forEach(groupId -> replacement.put(groupId, new GroupState(
                List.copyOf(riders.getOrDefault(groupId, List.of())),
                blocked.contains(groupId)
        )));
        groups = Map.copyOf(replacement);
        // Iterates over a copy because cancelPending removes from the map being walked.
        for (UUID groupId : List.copyOf(pendingTransports.keySet())) {
            GroupState state = groups.get(groupId);
            if (state == null || state.blocked() || state.riders().isEmpty()) {
                cancelPending(groupId);
            }
        }
    }

    /**
     * Scans the columns under the player's box from the feet block down two more, keeping blocks
     * whose top is at most the tolerance above the feet and at most MAX_SHARD_GAP below. With feet
     * at y 65.25, block 65 (gap -0.75) is skipped, 64 and 63 (gaps 0.25, 1.25) are kept, and 62
     * (gap 2.25) is skipped.
     */
    private static ShardProximity nearbyShards(ServerLevel level, ServerPlayer player, QuantumGroupStore store) {
        Map<UUID, BlockPos> nearby = new HashMap<>();
        AABB bounds = player.getBoundingBox();
        // A box spanning x 10.0 to 11.0 therefore scans only column 10.
        int minX = Mth.floor(bounds.minX + POSITION_EPSILON);
        int maxX = Mth.floor(bounds.maxX - POSITION_EPSILON);
        int minZ = Mth.floor(bounds.minZ + POSITION_EPSILON);
        int maxZ = Mth.floor(bounds.maxZ - POSITION_EPSILON);
        int feetY = Mth.floor(player.getY());
        boolean anyShard = false;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = feetY; y >= feetY - 2; y--) {
                    double gap = player.getY() - (y + 1.0D);
                    if (gap < -POSITION_EPSILON || gap > MAX_SHARD_GAP) {
                        continue;
                    }
                    BlockPos position = new BlockPos(x, y, z);
                    if (isShard(level, position)) {
                        anyShard = true;
                        // anyShard is set even for a shard with no group, so it still counts as
                        // near, while only grouped shards enter the map.
                        addShard(level, position, store, nearby);
                    }
                }
            }
        }
        return new ShardProximity(Map.copyOf(nearby), anyShard);
    }

    private static boolean isShard(ServerLevel level, BlockPos position) {
        return level.getBlockEntity(position) instanceof QuantumShardBlockEntity;
    }

    /**
     * The first shard seen for a group keeps its position; later ones in the same group are
     * ignored.
     */
    private static void addShard(ServerLevel level, BlockPos position, QuantumGroupStore store, Map<UUID, BlockPos> nearby) {
        UUID groupId = shardGroup(level, position, store);
        if (groupId != null) {
            nearby.putIfAbsent(groupId, position.immutable());
        }
    }

    /**
     * Returns the store's canonical id for the shard's group, or null when the block is not a
     * shard or the shard has no group.
     */
    private static @Nullable UUID shardGroup(ServerLevel level, BlockPos position, QuantumGroupStore store) {
        if (level.getBlockEntity(position) instanceof QuantumShardBlockEntity shard) {
            return shard.groupId().map(store::canonicalId).orElse(null);
        }
        return null;
    }

    /**
     * A fresh report that the view is covered wins over light; with no fresh report the result is
     * UNKNOWN, which breaks the latch's continuity.
     */
    private Concealment concealment(ServerPlayer player, ServerLevel level, BlockPos support, @Nullable Coverage view) {
        if (view == null) {
            return Concealment.UNKNOWN;
        }
        if (view.covered()) {
            return Concealment.GUI_COVERED;
        }
        return QuantumDarknessProbe.isDark(level, player.getEyePosition(), support)
                ? Concealment.DARK
                : Concealment.VISIBLE;
    }

    /**
     * Fisher-Yates shuffle in place: each position from the end swaps with a random index at or
     * below it.
     */
    private static <T> void shuffle(List<T> values, RandomSource random) {
        for (int index = values.size() - 1; index > 0; index--) {
            int other = random.nextInt(index + 1);
            T value = values.get(index);
            values.set(index, values.get(other));
            values.set(other, value);
        }
    }

    record GroupState(List<Rider> riders, boolean blocked) {
        private static final GroupState EMPTY = new GroupState(List.of(), false);

        Set<UUID> playerIds() {
            Set<UUID> ids = HashSet.newHashSet(riders.size());
            riders.forEach(rider -> ids.add(rider.player().getUUID()));
            return Set.copyOf(ids);
        }
    }

    /**
     * offset is the feet position relative to the lower corner of the shard below, eyeOffset the
     * eye position relative to the feet, and velocity is restored after arrival.
     */
    record Rider(
            ServerPlayer player,
            ServerLevel sourceLevel,
            BlockPos source,
            Vec3 offset,
            Vec3 eyeOffset,
            Vec3 velocity,
            boolean requiresDarkDestination
    ) {
        /**
         * Copies the position so a mutable BlockPos handed in cannot change the record afterwards.
         */
        Rider {
            source = source.immutable();
        }
    }

    record Transport(List<Arrival> arrivals) {
        private static final Transport EMPTY = new Transport(List.of());

        Transport {
            arrivals = List.copyOf(arrivals);
        }

        /**
         * Teleports each arrival to its feet position with absolute coordinates and unchanged
         * rotation, then restores its velocity and resets fall distance; a refused teleport throws
         * AssertionError naming the group, player and position.
         */
        void apply(UUID groupId) {
            for (Arrival arrival : arrivals) {
                ServerPlayer player = arrival.player();
                boolean moved = player.teleportTo(
                        arrival.level(),
                        arrival.feet().x(),
                        arrival.feet().y(),
                        arrival.feet().z(),
                        Set.of(),
                        player.getYRot(),
                        player.getXRot(),
                        false
                );
                if (!moved) {
                    throw new AssertionError(
                            "Quantum group " + groupId + " could not transport " +
                                    player.getScoreboardName() + " to " + arrival.feet()
                    );
                }
                player.setDeltaMovement(arrival.velocity());
                player.resetFallDistance();
            }
        }
    }

    private record Arrival(ServerPlayer player, ServerLevel level, Vec3 feet, Vec3 velocity) {
    }

    private record Coverage(boolean covered, long tick) {
    }

    /**
     * Allows a transport only after an uninterrupted transition from visible to concealed.
     */
    private static final class PlayerLatch {
        private boolean initialized;
        /**
         * False after an UNKNOWN observation; the next known observation then restarts the latch
         * from scratch.
         */
        private boolean continuous;
        private boolean concealed;
        /**
         * Set by a visible-to-concealed transition and kept while concealment lasts; cleared by
         * becoming visible, by complete, or by a restart.
         */
        private boolean pending;

        /**
         * Trace: VISIBLE starts the latch with concealed false; DARK next sets pending, so
         * canTransport is true; DARK again keeps it; VISIBLE clears it. A latch whose first
         * observation is already concealed stays closed until it sees VISIBLE and then a concealed
         * state.
         */
        void observe(Concealment observation) {
            if (observation == Concealment.UNKNOWN) {
                continuous = false;
                return;
            }
            boolean replacement = observation.concealed();
            if (!initialized || !continuous) {
                initialized = true;
                continuous = true;
                concealed = replacement;
                pending = false;
                return;
            }
            if (replacement && !concealed) {
                pending = true;
            } else if (!replacement) {
                pending = false;
            }
            concealed = replacement;
        }

        boolean canTransport() {
            return continuous && concealed && pending;
        }

        void complete() {
            pending = false;
        }

        void reset() {
            initialized = false;
            continuous = false;
            concealed = false;
            pending = false;
        }
    }

    /**
     * DARK and GUI_COVERED both count as concealed, but only DARK makes the rider need a dark
     * destination.
     */
    private enum Concealment {
        UNKNOWN,
        VISIBLE,
        DARK,
        GUI_COVERED;

        private boolean concealed() {
            return this == DARK || this == GUI_COVERED;
        }
    }

    private record ShardProximity(Map<UUID, BlockPos> groups, boolean anyShard) {
    }

    private record SourceKey(ResourceKey<Level> dimension, BlockPos position) {
        private SourceKey {
            position = position.immutable();
        }
    }

    private record TargetKey(ResourceKey<Level> dimension, BlockPos position) {
        private TargetKey {
            position = position.immutable();
        }

        /**
         * A target matching the source key is that source's own shard, which is never a valid
         * destination.
         */
        private boolean matches(SourceKey source) {
            return dimension.equals(source.dimension()) && position.equals(source.position());
        }
    }

    /**
     * PENDING marks plans tied to an existing pending transport, KNOWN ready plans and loading
     * plans whose worst target is CACHED, UNKNOWN loading plans relying on an UNKNOWN target.
     */
    enum PlanPriority {
        PENDING,
        KNOWN,
        UNKNOWN
    }

    record TransportPlan(PlanPriority priority, @Nullable Transport transport, @Nullable Assignment assignment) {
        private static TransportPlan ready(Transport transport) {
            return new TransportPlan(PlanPriority.KNOWN, transport, null);
        }

        /**
         * Reached only for assignments that are not READY, so CACHED gives KNOWN and UNKNOWN gives
         * UNKNOWN.
         */
        private static TransportPlan loading(Assignment assignment) {
            PlanPriority priority = assignment.readiness() == Readiness.UNKNOWN
                    ? PlanPriority.UNKNOWN
                    : PlanPriority.KNOWN;
            return new TransportPlan(priority, null, assignment);
        }

        private static TransportPlan retained(Transport transport) {
            return new TransportPlan(PlanPriority.PENDING, transport, null);
        }

        private static TransportPlan pending() {
            return new TransportPlan(PlanPriority.PENDING, null, null);
        }

        /**
         * True for ready and retained plans; pending and loading plans carry no transport.
         */
        boolean ready() {
            return transport != null;
        }
    }

    record Assignment(List<Anchor> anchors, Readiness readiness) {
        Assignment {
            anchors = List.copyOf(anchors);
        }
    }

    private record Anchor(SourceKey source, TargetKey target) {
    }

    private record SourceRiders(SourceKey source, List<Rider> riders) {
    }

    // Ordered from best to worst; max() picks the worse of two.
    enum Readiness {
        READY,
        CACHED,
        UNKNOWN,
        IMPOSSIBLE;

        /**
         * Ties return the first argument, which is the same constant either way.
         */
        private static Readiness max(Readiness first, Readiness second) {
            return first.ordinal() >= second.ordinal() ? first : second;
        }
    }

    /**
     * Each mode accepts everything the previous one does plus one more readiness, so trying them
     * in declaration order relaxes the search one step at a time.
     */
    private enum SearchMode {
        READY {
            @Override
            boolean accepts(Readiness readiness) {
                return readiness == Readiness.READY;
            }
        },
        CACHED {
            @Override
            boolean accepts(Readiness readiness) {
                return readiness == Readiness.READY || readiness == Readiness.CACHED;
            }
        },
        UNKNOWN {
            @Override
            boolean accepts(Readiness readiness) {
                return readiness != Readiness.IMPOSSIBLE;
            }
        };

        abstract boolean accepts(Readiness readiness);
    }

    private record RiderIdentity(
            UUID playerId,
            ResourceKey<Level> dimension,
            BlockPos source,
            boolean requiresDarkness
    ) {
        private RiderIdentity {
            source = source.immutable();
        }
    }

    /**
     * Order-insensitive and without offsets or velocity, so a rider moving on the same shard keeps
     * the signature, while a player joining, leaving, switching shard or changing darkness need
     * changes it.
     */
    private record RiderSignature(Set<RiderIdentity> riders) {
        private static RiderSignature of(List<Rider> riders) {
            Set<RiderIdentity> identities = HashSet.newHashSet(riders.size());
            riders.forEach(rider -> identities.add(new RiderIdentity(
                    rider.player().getUUID(),
                    rider.sourceLevel().dimension(),
                    rider.source(),
                    rider.requiresDarkDestination()
            )));
            return new RiderSignature(Set.copyOf(identities));
        }
    }

    private record TicketKey(ResourceKey<Level> dimension, ChunkPos chunk) {
    }

    /**
     * Radius is part of the key so a release removes the ticket with the radius it was added at,
     * and one chunk leased at two radii keeps two counts.
     */
    private record LeaseKey(ResourceKey<Level> dimension, ChunkPos chunk, int radius) {
    }

    private record ChunkLease(LeaseKey key, ServerLevel level) {
        private boolean loaded() {
            return QuantumEntanglementRule.areaLoaded(level, key.chunk(), key.radius());
        }
    }

    private record PendingTransport(
            long revision,
            int hypotheticalIndex,
            RiderSignature riders,
            Assignment assignment,
            List<ChunkLease> leases
    ) {
        private PendingTransport {
            leases = List.copyOf(leases);
        }

        /**
         * The hypothetical index is compared separately in planTransport, where a mismatch does
         * not cancel the transport.
         */
        private boolean matchesRequest(long revision, RiderSignature riders) {
            return this.revision == revision && this.riders.equals(riders);
        }

        /**
         * An empty lease list would count as complete, but beginLoading never stores one.
         */
        private boolean completed() {
            return leases.stream().allMatch(ChunkLease::loaded);
        }
    }
}
