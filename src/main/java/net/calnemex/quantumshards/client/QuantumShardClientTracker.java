/*
 * Keeps the client's view of the quantum shards in the current level, from block entities reported
 * through observe and from dropped item entities scanned each tick, and turns that view into a
 * visibility plan. endClientTick drives the cycle: it resets everything on a level change, expires
 * shards not seen for more than a tick, rebuilds the plan, hands its probes to the visibility
 * system and publishes a snapshot when something changed or the heartbeat is due. Visibility
 * detection also calls back into publish. All state is static and shared by these paths.
 */
package net.calnemex.quantumshards.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.QuantumShardItemEntities;
import net.calnemex.quantumshards.logic.QuantumShardProbe;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

public final class QuantumShardClientTracker {
    /**
     * Upper bound on ticks between snapshots while anything is tracked; with the last snapshot at
     * tick 10, tick 13 publishes even if nothing is dirty.
     */
    private static final long HEARTBEAT_INTERVAL_TICKS = 3L;
    /**
     * Keyed by locator, so a re-observed block position or item entity id replaces its entry
     * instead of adding a second one.
     */
    private static final Map<VisibilitySnapshotPayload.ShardLocator, QuantumClientVisibilityPlan.TrackedManifestation> SHARDS = new HashMap<>();

    private static Consumer<VisibilitySnapshotPayload> sender = ignored -> {};
    private static Consumer<InventoryVisibilityPayload> inventorySender = ignored -> {};
    private static ClientLevel level;
    private static QuantumClientVisibilityPlan plan = QuantumClientVisibilityPlan.empty();
    private static long clientTick;
    /**
     * Long.MIN_VALUE marks that nothing has been published since the last reset, which forces the
     * next eligible tick to publish.
     */
    private static long lastSnapshotTick = Long.MIN_VALUE;
    /**
     * Pre-incremented by publish, so the first snapshot is 1; reset leaves it alone, so numbering
     * keeps rising across level changes.
     */
    private static long snapshotSequence;
    private static boolean dirty;

    private QuantumShardClientTracker() {
    }

    public static void setSenders(
            Consumer<VisibilitySnapshotPayload> payloadSender,
            Consumer<InventoryVisibilityPayload> inventoryPayloadSender) {
        sender = Objects.requireNonNull(payloadSender, "payloadSender");
        inventorySender = Objects.requireNonNull(inventoryPayloadSender, "inventoryPayloadSender");
        QuantumShardBlockEntity.setClientObserver(QuantumShardClientTracker::observe);
        QuantumShardVisibilityDetection.setResultObserver(QuantumShardClientTracker::publish);
    }

    /**
     * Only client-side shards whose group the client already knows are tracked; the entry is
     * stamped with the current clientTick, which the expiry in endClientTick compares against.
     */
    public static void observe(QuantumShardBlockEntity shard) {
        if (!(shard.getLevel() instanceof ClientLevel current)) {
            return;
        }
        UUID groupId = shard.groupId().orElse(null);
        if (groupId == null) {
            return;
        }
        // A shard from a different level wipes the old level's state before it is recorded.
        if (level != current) {
            reset(current);
        }
        QuantumClientGroups.find(groupId).ifPresent(group -> track(
                new QuantumClientVisibilityPlan.TrackedManifestation(
                        new VisibilitySnapshotPayload.ShardLocator.Block(shard.getBlockPos()),
                        new QuantumShardProbe.Block(shard.getBlockPos()),
                        group.id(), group.revision(), QuantumShardStacks.create(), clientTick, shard)));
    }

    public static void endClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel current = minecraft.level;
        // Incremented before items are scanned, so item entries carry the new tick while block
        // entries observed since the last tick still hold the previous value.
        clientTick++;
        if (level != current) {
            reset(current);
        }
        // With no level, detection still starts its tick, but no plan or snapshot is built.
        if (current == null) {
            QuantumShardVisibilityDetection.beginClientTick();
            return;
        }

        observeItems(current);
        // Keeps entries seen this tick or the one before: at tick 20, an entry last seen at 19
        // stays and one last seen at 18 is removed, which marks the snapshot dirty.
        if (SHARDS.values().removeIf(shard -> shard.lastSeenTick() < clientTick - 1L)) {
            dirty = true;
        }
        plan = QuantumClientVisibilityPlan.create(current, SHARDS.values());
        // The visibility system receives the new probes before detection begins its tick.
        QuantumShardVisibility.replaceTracked(plan.probes(), plan.batches());
        QuantumShardVisibilityDetection.beginClientTick();
        // With no connection or nothing to report, dirty is cleared, so a change made now does not
        // on its own trigger a later publish.
        if (minecraft.getConnection() == null
                || (SHARDS.isEmpty()
                && !QuantumShardInventoryVisibility.hasObservations()
                && plan.isEmpty())) {
            dirty = false;
            return;
        }
        // Publishes on a change, on the first eligible tick after a reset, or once the heartbeat
        // interval has elapsed.
        if (dirty || lastSnapshotTick == Long.MIN_VALUE || clientTick - lastSnapshotTick >= HEARTBEAT_INTERVAL_TICKS) {
            publish();
        }
    }

    /**
     * Hypothetical queries from the current plan, filtered to one inventory location; the overload
     * without arguments passes no filter.
     */
    static List<QuantumClientVisibilityPlan.InventoryHypotheticalQuery> inventoryHypotheticals(
            QuantumShardInventoryLocation location) {
        return plan.inventoryHypotheticals(Optional.of(location));
    }

    static List<QuantumClientVisibilityPlan.InventoryHypotheticalQuery> inventoryHypotheticals() {
        return plan.inventoryHypotheticals(Optional.empty());
    }

    /**
     * Each non-dormant item entity whose stack names a known group is tracked under its entity id,
     * with a one-count copy of its stack as the displayed item.
     */
    private static void observeItems(ClientLevel current) {
        for (Entity entity : current.entitiesForRendering()) {
            if (!(entity instanceof ItemEntity item) || QuantumShardItemEntities.isDormant(item)) {
                continue;
            }
            QuantumGroupReference.fromItem(item.getItem()).ifPresent(reference ->
                    QuantumClientGroups.find(reference.groupId()).ifPresent(group -> track(
                            new QuantumClientVisibilityPlan.TrackedManifestation(
                                    new VisibilitySnapshotPayload.ShardLocator.Item(item.getId()),
                                    new QuantumShardProbe.Item(item.getUUID(), item.position()),
                                    group.id(), group.revision(), item.getItem().copyWithCount(1), clientTick, item))));
        }
    }

    private static void track(QuantumClientVisibilityPlan.TrackedManifestation tracked) {
        // A new entry, or one whose group id or revision changed, requires a new snapshot.
        QuantumClientVisibilityPlan.TrackedManifestation previous = SHARDS.put(tracked.locator(), tracked);
        if (previous == null || previous.groupRevision() != tracked.groupRevision()
                || !previous.groupId().equals(tracked.groupId())) {
            dirty = true;
        }
        // The same locator now backed by a different object, such as another block entity at that
        // position, invalidates cached visibility results.
        if (previous != null && previous.source() != tracked.source()) {
            QuantumShardVisibility.clearResults();
            dirty = true;
        }
    }

    private static void publish() {
        Minecraft minecraft = Minecraft.getInstance();
        // Skips when disconnected or when the current level is not the tracked one, leaving dirty
        // set so a later tick retries.
        if (minecraft.getConnection() == null || minecraft.level == null || minecraft.level != level) {
            return;
        }
        QuantumVisibilitySnapshotPublisher.publish(
                plan, minecraft.level, ++snapshotSequence, sender, inventorySender);
        lastSnapshotTick = clientTick;
        dirty = false;
    }

    /**
     * Clears shards, plan, visibility results, detection and known groups together, so nothing
     * from the previous level survives; snapshotSequence is kept.
     */
    private static void reset(ClientLevel replacement) {
        SHARDS.clear();
        plan = QuantumClientVisibilityPlan.empty();
        QuantumShardVisibility.clear();
        QuantumShardVisibilityDetection.reset();
        QuantumClientGroups.clear();
        level = replacement;
        lastSnapshotTick = Long.MIN_VALUE;
        dirty = false;
    }
}
