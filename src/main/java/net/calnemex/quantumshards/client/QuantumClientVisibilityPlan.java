/*
 * Builds an immutable snapshot of what the client tests for visibility. The snapshot holds one
 * view per cached quantum group, batches of world probes keyed by group, revision and either the
 * active state or a hypothetical index, and the union of all probes. Views come first from tracked
 * manifestations whose revision matches the cached group, then from the remaining cached groups
 * with a group locator and a new shard stack. Only placements in the client's current dimension
 * become world probes. inventoryHypotheticals derives item stack queries for inventory
 * destinations from the same views.
 */
package net.calnemex.quantumshards.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.client.QuantumShardVisibility.BatchKey;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.QuantumShardLimits;
import net.calnemex.quantumshards.logic.QuantumShardProbe;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardLocator;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.ItemStack;

final class QuantumClientVisibilityPlan {
    private final Map<UUID, GroupView> groups;
    /**
     * Every group view gets an active batch and one batch per hypothetical index, even when a
     * batch is empty.
     */
    private final Map<BatchKey, Set<QuantumShardProbe>> batches;
    /**
     * Union of every batch plus the world probes reported by inventory visibility.
     */
    private final Set<QuantumShardProbe> probes;

    private QuantumClientVisibilityPlan(
        Map<UUID, GroupView> groups,
        Map<BatchKey, Set<QuantumShardProbe>> batches,
        Set<QuantumShardProbe> probes
    ) {
        this.groups = groups;
        this.batches = batches;
        this.probes = probes;
    }

    static QuantumClientVisibilityPlan create(
        ClientLevel level,
        Collection<TrackedManifestation> manifestations
    ) {
        var mutable = new LinkedHashMap<UUID, MutableGroupView>();
        for (var manifestation : manifestations) {
            // find may send a group request when the id is not cached; this manifestation is
            // skipped until the group arrives.
            var group = QuantumClientGroups.find(manifestation.groupId()).orElse(null);
            // A manifestation seen with a different revision than the cached group is skipped, so
            // one view never mixes revisions.
            if (
                group == null
                    || group.revision() != manifestation.groupRevision()
            ) {
                continue;
            }
            // The first matching manifestation fixes the view's locator and stack; later ones only
            // add their current probe.
            var view = mutable.computeIfAbsent(
                group.id(),
                ignored -> new MutableGroupView(
                    group,
                    manifestation.locator(),
                    manifestation.stack()
                )
            );
            view.currentProbes.add(manifestation.currentProbe());
        }
        // Cached groups without a tracked manifestation still get a view, so their placed blocks
        // are probed; existing views are kept.
        for (var group : QuantumClientGroups.groups()) {
            mutable.computeIfAbsent(
                group.id(),
                ignored -> new MutableGroupView(
                    group,
                    new ShardLocator.Group(group.id()),
                    QuantumShardStacks.create()
                )
            );
        }
        for (var view : mutable.values()) {
            // Active placements add probes only for block destinations; other destination kinds in
            // the active state add nothing.
            for (var placement : view.group.active().placements()) {
                if (
                    !placement.dimension().equals(level.dimension())
                        || !(placement.destination() instanceof QuantumShardDestination.Block block)
                ) {
                    continue;
                }
                view.currentProbes.add(new QuantumShardProbe.Block(block.position()));
            }
        }

        var groups = new LinkedHashMap<UUID, GroupView>();
        // The linked maps keep manifestation groups before cache-only groups here, but the
        // Map.copyOf at the end does not keep that order.
        mutable.forEach((id, view) -> groups.put(id, view.freeze()));
        var batches = new LinkedHashMap<BatchKey, Set<QuantumShardProbe>>();
        for (var view : groups.values()) {
            batches.put(
                BatchKey.active(view.group().id(), view.group().revision()),
                Set.copyOf(view.currentProbes())
            );
            // Example: a group at revision 3 with two hypotheticals yields the keys active(id, 3),
            // hypothetical(id, 3, 0) and hypothetical(id, 3, 1).
            for (var index = 0; index < view.group().hypotheticals().size(); ++index) {
                var hypothetical = new HashSet<QuantumShardProbe>();
                for (var placement : view.group().hypotheticals().get(index).placements()) {
                    if (!placement.dimension().equals(level.dimension())) {
                        continue;
                    }
                    // Unlike the active state, a hypothetical placement of any destination kind
                    // contributes whatever world probe it reports.
                    placement.destination().worldProbe().ifPresent(hypothetical::add);
                }
                batches.put(
                    BatchKey.hypothetical(view.group().id(), view.group().revision(), index),
                    Set.copyOf(hypothetical)
                );
            }
        }
        var probes = new HashSet<QuantumShardProbe>();
        batches.values().forEach(probes::addAll);
        // Inventory visibility probes join the union but belong to no batch.
        probes.addAll(QuantumShardInventoryVisibility.worldProbes());
        return new QuantumClientVisibilityPlan(
            Map.copyOf(groups),
            Map.copyOf(batches),
            Set.copyOf(probes)
        );
    }

    static QuantumClientVisibilityPlan empty() {
        return new QuantumClientVisibilityPlan(Map.of(), Map.of(), Set.of());
    }

    Collection<GroupView> groups() {
        return groups.values();
    }

    Map<BatchKey, Set<QuantumShardProbe>> batches() {
        return batches;
    }

    Set<QuantumShardProbe> probes() {
        return probes;
    }

    /**
     * Checks groups only, so a plan with no groups may still hold inventory world probes.
     */
    boolean isEmpty() {
        return groups.isEmpty();
    }

    /**
     * An empty location accepts inventory destinations at any location; a present one keeps only
     * placements at that exact location.
     */
    List<InventoryHypotheticalQuery> inventoryHypotheticals(
        Optional<QuantumShardInventoryLocation> location
    ) {
        var queries = new ArrayList<InventoryHypotheticalQuery>();
        var found = new HashSet<InventoryHypotheticalKey>();
        for (var view : groups.values()) {
            for (var index = 0; index < view.group().hypotheticals().size(); ++index) {
                for (var placement : view.group().hypotheticals().get(index).placements()) {
                    if (
                        !(placement.destination()
                            instanceof QuantumShardDestination.Inventory inventory
                        )
                            || (
                            location.isPresent()
                                && !inventory.location().equals(location.get())
                        )
                    ) {
                        continue;
                    }
                    // The key constructor throws here if the placement count or the hypothetical
                    // index is out of range.
                    var key = new InventoryHypotheticalKey(
                        view.locator(),
                        view.group().revision(),
                        index,
                        placement.count()
                    );
                    // Equal keys produce one query, for example two placements with the same count
                    // in one hypothetical of the same view.
                    if (found.add(key)) {
                        queries.add(new InventoryHypotheticalQuery(
                            key,
                            view.stack().copyWithCount(placement.count())
                        ));
                    }
                }
            }
        }
        return List.copyOf(queries);
    }

    /**
     * One observed copy of a shard: its locator, the probe for where it is now, and the group id
     * and revision it was seen with.
     */
    record TrackedManifestation(
        ShardLocator locator,
        QuantumShardProbe currentProbe,
        UUID groupId,
        long groupRevision,
        ItemStack stack,
        long lastSeenTick,
        Object source
    ) {
    }

    /**
     * currentProbes combines manifestation probes with active block placements in the current
     * dimension, without duplicates.
     */
    record GroupView(
        QuantumGroup group,
        ShardLocator locator,
        ItemStack stack,
        List<QuantumShardProbe> currentProbes
    ) {
    }

    record InventoryHypotheticalKey(
        ShardLocator shard,
        long revision,
        int hypotheticalIndex,
        int stackSize
    ) {
        /**
         * Rejects negative revisions, indexes outside 0 to MAX_HYPOTHETICALS - 1, and stack sizes
         * outside 1 to MAX_STACK_SIZE.
         */
        InventoryHypotheticalKey {
            Objects.requireNonNull(shard, "shard");
            if (
                revision < 0L
                    || hypotheticalIndex < 0
                    || hypotheticalIndex >= QuantumShardLimits.MAX_HYPOTHETICALS
                    || stackSize < 1
                    || stackSize > QuantumShardLimits.MAX_STACK_SIZE
            ) {
                throw new IllegalArgumentException("Invalid inventory hypothetical key");
            }
        }
    }

    record InventoryHypotheticalQuery(
        InventoryHypotheticalKey key,
        ItemStack stack
    ) {
    }

    /**
     * Collects probes in a set while the plan is built; freeze copies them into an immutable list
     * whose order the set does not fix.
     */
    private static final class MutableGroupView {
        private final QuantumGroup group;
        private final ShardLocator locator;
        private final ItemStack stack;
        private final Set<QuantumShardProbe> currentProbes = new HashSet<>();

        private MutableGroupView(
            QuantumGroup group,
            ShardLocator locator,
            ItemStack stack
        ) {
            this.group = group;
            this.locator = locator;
            this.stack = stack;
        }

        private GroupView freeze() {
            return new GroupView(
                group,
                locator,
                stack,
                List.copyOf(currentProbes)
            );
        }
    }
}
