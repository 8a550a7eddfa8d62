/*
 * Turns the current visibility results into network payloads that share one sequence number. Each
 * group in the plan becomes an observation with two bit masks, where bit 0 is the active
 * arrangement and bit i+1 is hypothetical i; each bit merges a world batch result with an
 * inventory result. Each observation also carries inventory slot candidates, capped per shard.
 * World observations are sliced into payloads first, then the inventory observations are packed
 * into payloads limited both by observation count and by total candidates.
 */
package net.calnemex.quantumshards.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardProbe;
import net.calnemex.quantumshards.logic.group.QuantumArrangement;
import net.calnemex.quantumshards.logic.group.QuantumPlacement;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.minecraft.client.multiplayer.ClientLevel;

final class QuantumVisibilitySnapshotPublisher {
    private QuantumVisibilitySnapshotPublisher() {
    }

    static void publish(
            QuantumClientVisibilityPlan plan,
            ClientLevel level,
            long sequence,
            Consumer<VisibilitySnapshotPayload> worldSender,
            Consumer<InventoryVisibilityPayload> inventorySender
    ) {
        // Observations are gathered first so they can be sliced: 2500 groups go out as payloads of
        // 1024, 1024 and 452. With no groups no world payload is sent, but inventories are still
        // published.
        var observations = new ArrayList<VisibilitySnapshotPayload.ShardObservation>();
        for (var view : plan.groups())
            observations.add(observe(view, level));
        // Split observations into payloads of at most 1024 entries.
        for (int start = 0; start < observations.size(); start += VisibilitySnapshotPayload.MAX_SHARDS_PER_PACKET)
            worldSender.accept(new VisibilitySnapshotPayload(
                    sequence,
                    QuantumGuiCoverage.isCovered(),
                    observations.subList(start, Math.min(observations.size(), start + VisibilitySnapshotPayload.MAX_SHARDS_PER_PACKET))
            ));
        publishInventories(sequence, inventorySender);
    }

    private static VisibilitySnapshotPayload.ShardObservation observe(
            QuantumClientVisibilityPlan.GroupView view,
            ClientLevel level
    ) {
        // A knownMask bit is set when that arrangement's result is not PENDING, and a visibleMask
        // bit is set when it is VISIBLE.
        int knownMask = 0;
        int visibleMask = 0;
        var currentWorld = worldResult(
                view.currentProbes(),
                QuantumShardVisibility.BatchKey.active(view.group().id(), view.group().revision()),
                level
        );
        // The inventory result is read only when the active arrangement has an inventory placement
        // in this dimension; otherwise the inventory counts as HIDDEN, and the world result alone
        // decides, so a PENDING world result stays PENDING.
        boolean hasLocalInventory = view.group().active().placements().stream().anyMatch(placement ->
                placement.dimension().equals(level.dimension())
                        && placement.destination() instanceof QuantumShardDestination.Inventory
        );
        var current = combine(
                currentWorld,
                hasLocalInventory
                        ? QuantumShardInventoryVisibility.result(view.group().id())
                        : QuantumShardVisibility.Result.HIDDEN
        );
        if (current != QuantumShardVisibility.Result.PENDING) knownMask |= 1;
        if (current == QuantumShardVisibility.Result.VISIBLE) visibleMask |= 1;

        var inventoryCandidates = new ArrayList<VisibilitySnapshotPayload.InventoryCandidateObservation>();
        for (int index = 0; index < view.group().hypotheticals().size(); index++) {
            var hypothetical = view.group().hypotheticals().get(index);
            var slots = QuantumShardInventoryVisibility.hypotheticalSlotObservations(
                    view.locator(),
                    view.group().revision(),
                    index
            );
            // The cap covers all hypotheticals together: if the cap were 8 and the first
            // hypothetical supplied 6 slots, only 2 of the next hypothetical's slots would be
            // kept, and none after that.
            int remaining = VisibilitySnapshotPayload.MAX_INVENTORY_SLOTS_PER_SHARD - inventoryCandidates.size();
            inventoryCandidates.addAll(slots.subList(0, Math.min(remaining, slots.size())));
            var result = aggregate(view, index, hypothetical, level);
            // Hypothetical index 2 maps to bit 3, so a VISIBLE result adds 8 to both masks.
            int bit = index + 1;
            if (result != QuantumShardVisibility.Result.PENDING)
                knownMask |= 1 << bit;
            if (result == QuantumShardVisibility.Result.VISIBLE)
                visibleMask |= 1 << bit;
        }
        return new VisibilitySnapshotPayload.ShardObservation(
                view.locator(),
                view.group().id(),
                view.group().revision(),
                knownMask,
                visibleMask,
                inventoryCandidates
        );
    }

    private static QuantumShardVisibility.Result aggregate(
            QuantumClientVisibilityPlan.GroupView view,
            int hypotheticalIndex,
            QuantumArrangement hypothetical,
            ClientLevel level
    ) {
        // Keeps only placements in the client's current dimension, and skips any destination whose
        // worldProbe is empty.
        var worldProbes = hypothetical.placements().stream()
                .filter(placement -> placement.dimension().equals(level.dimension()))
                .map(QuantumPlacement::destination)
                .map(QuantumShardDestination::worldProbe)
                .flatMap(Optional::stream)
                .toList();
        var world = worldResult(
                worldProbes,
                QuantumShardVisibility.BatchKey.hypothetical(view.group().id(), view.group().revision(), hypotheticalIndex),
                level
        );
        // Distinct counts of this dimension's inventory placements are passed to the inventory
        // lookup; two placements with the same count add a single entry.
        var inventoryStackSizes = new HashSet<Integer>();
        for (var placement : hypothetical.placements()) {
            if (placement.dimension().equals(level.dimension()) && placement.destination() instanceof QuantumShardDestination.Inventory)
                inventoryStackSizes.add(placement.count());
        }
        var inventory = QuantumShardInventoryVisibility.result(
                view.locator(),
                view.group().revision(),
                hypotheticalIndex,
                inventoryStackSizes
        );
        return combine(world, inventory);
    }

    /**
     * VISIBLE from either side wins, then PENDING beats HIDDEN: (HIDDEN, PENDING) gives PENDING,
     * while (PENDING, VISIBLE) gives VISIBLE.
     */
    private static QuantumShardVisibility.Result combine(
            QuantumShardVisibility.Result world,
            QuantumShardVisibility.Result inventory
    ) {
        if (world == QuantumShardVisibility.Result.VISIBLE || inventory == QuantumShardVisibility.Result.VISIBLE)
            return QuantumShardVisibility.Result.VISIBLE;
        if (world == QuantumShardVisibility.Result.PENDING || inventory == QuantumShardVisibility.Result.PENDING)
            return QuantumShardVisibility.Result.PENDING;
        return QuantumShardVisibility.Result.HIDDEN;
    }

    /**
     * When no probe's chunk is loaded, including when the list is empty, the result is HIDDEN
     * without consulting the batch frame; otherwise the batch result is returned, which may be
     * PENDING.
     */
    private static QuantumShardVisibility.Result worldResult(
            List<QuantumShardProbe> probes,
            QuantumShardVisibility.BatchKey batch,
            ClientLevel level
    ) {
        if (probes.stream().noneMatch(probe -> level.isLoaded(probe.chunkPosition())))
            return QuantumShardVisibility.Result.HIDDEN;
        return QuantumShardVisibility.result(batch);
    }

    /**
     * Packs greedily and sends the current batch before adding an observation that would overfill
     * it. Because a flush needs a non-empty batch, one observation whose candidates exceed the
     * limit still goes out alone. With candidate counts of 10000, 7000 and 5000, the payloads hold
     * {10000} and {7000, 5000}.
     */
    private static void publishInventories(
            long sequence,
            Consumer<InventoryVisibilityPayload> sender
    ) {
        var batch = new ArrayList<InventoryVisibilityPayload.ShardObservation>();
        int candidateCount = 0;
        for (var observation : QuantumShardInventoryVisibility.observations()) {
            int next = candidateCount + observation.candidates().size();
            // Flush once a payload holds 1024 observations or would exceed 16384 candidates.
            if (!batch.isEmpty() && (batch.size() == InventoryVisibilityPayload.MAX_SHARDS_PER_PACKET || next > InventoryVisibilityPayload.MAX_CANDIDATES_PER_PACKET)) {
                sender.accept(new InventoryVisibilityPayload(sequence, batch));
                batch = new ArrayList<>();
                candidateCount = 0;
            }
            batch.add(observation);
            candidateCount += observation.candidates().size();
        }
        if (!batch.isEmpty())
            sender.accept(new InventoryVisibilityPayload(sequence, batch));
    }
}
