/*
 * Checks what a client reports about quantum shard stacks in its open menus against the server's
 * own menu slots and the group's current revision, then records the candidate slots that pass in
 * QuantumInventoryObservationStore. For a shard reported in a real source slot, the store's
 * accepted candidates are folded with the client's world bitmasks into known and visible masks,
 * and those go to QuantumGroupVisibilityController. World-hypothetical observations are only
 * recorded. Menu open, tick, clear and hidden-slot queries go straight to the store.
 */
package net.calnemex.quantumshards.logic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumInventoryMenuResolver.MenuSlot;
import net.calnemex.quantumshards.logic.QuantumInventoryObservationStore.Candidate;
import net.calnemex.quantumshards.logic.QuantumInventoryObservationStore.CandidateKey;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupRuntime;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.logic.group.QuantumGroupVisibilityController;
import net.calnemex.quantumshards.logic.group.QuantumInventorySnapshots;
import net.calnemex.quantumshards.logic.group.QuantumPlacement;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload.CandidateObservation;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload.ShardObservation;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

final class QuantumInventoryObservations {
    private QuantumInventoryObservations() {
    }

    static void menuOpened(ServerPlayer player) {
        QuantumInventoryObservationStore.menuOpened(player);
    }

    static void tick(MinecraftServer server) {
        QuantumInventoryObservationStore.tick(server);
    }

    static void clear(MinecraftServer server) {
        QuantumInventoryObservationStore.clear(server);
    }

    /**
     * Each shard in the payload is handled on its own under the payload's one sequence number, so
     * a rejected shard does not stop the others.
     */
    static void accept(ServerPlayer player, InventoryVisibilityPayload payload) {
        for (ShardObservation observation : payload.shards()) {
            accept(player, payload.sequence(), observation);
        }
    }

    /**
     * No source slot is checked here: a template stack of the reported size is built for the
     * group, and each candidate slot must accept it and match an inventory placement of that exact
     * size in the named hypothetical. The result is recorded but not passed to the visibility
     * controller.
     */
    static void acceptWorldHypotheticals(ServerPlayer player, long sequence,
                                         VisibilitySnapshotPayload.ShardObservation observation) {
        ServerLevel level = player.level();
        QuantumGroup group = matchingGroup(level, observation.groupId(), observation.revision());
        // A missing group or a revision other than the current one drops the whole observation.
        if (group == null) {
            return;
        }
        Map<CandidateKey, Candidate> candidates = new HashMap<>();
        for (VisibilitySnapshotPayload.InventoryCandidateObservation slotObservation
                : observation.inventoryCandidates()) {
            int hypothetical = slotObservation.hypotheticalIndex();
            ItemStack template = QuantumShardStacks.create(group.id(), slotObservation.stackSize());
            MenuSlot target = QuantumInventoryMenuResolver.resolve(player, slotObservation.slot())
                    .orElse(null);
            // A candidate is skipped when its slot does not resolve, is inactive or fake, refuses
            // the template, or is not an inventory placement of that size at that location in the
            // hypothetical.
            if (target == null || !usable(target, template)
                    || !hypotheticalContains(group, hypothetical, slotObservation.stackSize(),
                    target.location())) {
                continue;
            }
            // The key combines hypothetical, stack size and slot key, so a repeated slot for the
            // same hypothetical and size overwrites the earlier entry.
            candidates.put(new CandidateKey(hypothetical, slotObservation.stackSize(), target.key()),
                    new Candidate(target.location(), slotObservation.visible()));
        }
        QuantumInventoryObservationStore.record(
                level.getServer(), group.id(), player, sequence, candidates);
    }

    static List<QuantumShardInventoryLocation.ResolvedSlot> hiddenSlots(
            ServerLevel level, UUID groupId, int hypothetical, QuantumShardInventoryLocation location,
            ItemStack stack) {
        return QuantumInventoryObservationStore.hiddenSlots(
                level, groupId, hypothetical, location, stack);
    }

    /**
     * A shard observation is dropped without a reply unless the source slot resolves, is active
     * and not fake, holds exactly the reported count, references the same canonical group, and
     * that group is still at the reported revision.
     */
    private static void accept(ServerPlayer player, long sequence, ShardObservation observation) {
        ServerLevel level = player.level();
        MenuSlot source = QuantumInventoryMenuResolver.resolve(player, observation.source())
                .orElse(null);
        if (source == null || !source.slot().isActive() || source.slot().isFake()) {
            return;
        }
        ItemStack stack = source.slot().getItem();
        // For example, a report of 16 against a slot now holding 15 is discarded as stale.
        if (stack.getCount() != observation.stackSize()) {
            return;
        }
        QuantumGroupReference reference = QuantumGroupReference.fromItem(stack).orElse(null);
        QuantumGroupStore store = QuantumGroupStore.get(level.getServer());
        // Canonical ids are compared on both sides, so an item tagged with a non-canonical id
        // still matches an observation naming the canonical one.
        if (reference == null || !store.canonicalId(reference.groupId())
                .equals(store.canonicalId(observation.groupId()))) {
            return;
        }
        QuantumGroup group = matchingGroup(level, observation.groupId(), observation.revision());
        if (group == null) {
            return;
        }
        // The item is re-tagged with the canonical id before it is snapshotted and registered, so
        // the runtime sees the canonical group.
        canonicalize(stack, source, reference, group, level);
        registerSource(stack, source, group, level);
        Map<CandidateKey, Candidate> candidates = new HashMap<>();
        for (CandidateObservation candidate : observation.candidates()) {
            MenuSlot target = QuantumInventoryMenuResolver.resolve(player, candidate.slot())
                    .orElse(null);
            if (target == null || !usable(target, stack)) {
                continue;
            }
            int hypothetical = candidate.hypotheticalIndex();
            // Index -1 accepts any other slot in the same slot group as the source. Any other
            // index requires the target to be an inventory placement of that hypothetical with the
            // stack's count.
            boolean valid = hypothetical == -1
                    ? source.group().equals(target.group()) && !source.key().equals(target.key())
                    : hypotheticalContains(group, hypothetical, stack.getCount(), target.location());
            if (!valid) {
                continue;
            }
            // The target container is snapshotted before the candidate is recorded.
            snapshot(target.location(), stack, level);
            candidates.put(new CandidateKey(hypothetical, stack.getCount(), target.key()),
                    new Candidate(target.location(), candidate.visible()));
        }
        // The masks are built from what the store accepted, not from every candidate proposed
        // here.
        Map<CandidateKey, Candidate> accepted = QuantumInventoryObservationStore.record(
                level.getServer(), group.id(), player, sequence, candidates);
        VisibilityMasks masks = combineVisibility(group, observation, accepted);
        QuantumGroupVisibilityController.get(level.getServer()).acceptInventory(player, sequence,
                group.id(), group.revision(), masks.known(), masks.visible());
    }

    private static void canonicalize(ItemStack stack, MenuSlot source, QuantumGroupReference reference,
            QuantumGroup group, ServerLevel level) {
        if (reference.groupId().equals(group.id())) {
            return;
        }
        new QuantumGroupReference(group.id()).saveToItem(stack);
        source.slot().setChanged();
    }

    private static void registerSource(ItemStack stack, MenuSlot source, QuantumGroup group,
            ServerLevel level) {
        snapshot(source.location(), stack, level);
        source.location().ifPresent(location -> QuantumGroupRuntime.get(level.getServer())
                .registerInventory(level, source.slot(), location, group.id()));
    }

    private static void snapshot(Optional<QuantumShardInventoryLocation> location,
                                 ItemStack stack, ServerLevel level) {
        location.flatMap(value -> value.resolve(level))
                .ifPresent(resolved -> QuantumInventorySnapshots.get(level.getServer()).update(
                        level, location.orElseThrow(), resolved, stack));
    }

    /**
     * Bit 0 is always known and is visible when the source slot is visible. Bit h+1 stands for
     * hypothetical h. For example, if hypothetical 0 has world-visible bit 0 set, bit 1 is set in
     * both masks. If it is only world-known, has an inventory placement and one candidate is
     * hidden, bit 1 is set in known only.
     */
    private static VisibilityMasks combineVisibility(QuantumGroup group, ShardObservation source,
                                                    Map<CandidateKey, Candidate> candidates) {
        int known = 1;
        int visible = source.visible() ? 1 : 0;
        for (int hypothetical = 0; hypothetical < group.hypotheticals().size(); hypothetical++) {
            int index = hypothetical;
            List<Candidate> inventoryCandidates = candidates.entrySet().stream()
                    .filter(entry -> entry.getKey().hypothetical() == index)
                    .map(Map.Entry::getValue)
                    .toList();
            boolean hasInventory = group.hypotheticals().get(hypothetical).placements().stream()
                    .map(QuantumPlacement::destination)
                    .anyMatch(QuantumShardDestination.Inventory.class::isInstance);
            boolean inventoryHidden = inventoryCandidates.stream().anyMatch(candidate -> !candidate.visible());
            // Inventory counts as visible only with an inventory placement, at least one accepted
            // candidate and every candidate visible.
            boolean inventoryVisible = hasInventory && !inventoryCandidates.isEmpty()
                    && inventoryCandidates.stream().allMatch(Candidate::visible);
            boolean worldKnown = bit(source.worldKnownMask(), hypothetical);
            boolean worldVisible = bit(source.worldVisibleMask(), hypothetical);
            int resultBit = hypothetical + 1;
            if (worldVisible || inventoryVisible) {
                known |= 1 << resultBit;
                visible |= 1 << resultBit;
            } else if (worldKnown && (!hasInventory || inventoryHidden)) {
                known |= 1 << resultBit;
            }
        }
        return new VisibilityMasks(known, visible);
    }

    /**
     * Returns null when the group is missing or its revision differs, so observations made against
     * an older revision are ignored.
     */
    private static QuantumGroup matchingGroup(ServerLevel level, UUID groupId, long revision) {
        QuantumGroup group = QuantumGroupStore.get(level.getServer()).findCanonical(groupId)
                .orElse(null);
        return group != null && group.revision() == revision ? group : null;
    }

    private static boolean hypotheticalContains(QuantumGroup group, int hypothetical,
                                                int stackSize,
                                                Optional<QuantumShardInventoryLocation> location) {
        // Out-of-range indices and slots with no resolvable location never match.
        if (hypothetical < 0 || hypothetical >= group.hypotheticals().size()
                || location.isEmpty()) {
            return false;
        }
        return group.hypotheticals().get(hypothetical).placements().stream()
                .filter(placement -> placement.count() == stackSize)
                .map(QuantumPlacement::destination)
                .filter(QuantumShardDestination.Inventory.class::isInstance)
                .map(QuantumShardDestination.Inventory.class::cast)
                .anyMatch(destination -> destination.location().equals(location.get()));
    }

    /**
     * A slot is usable only when active, not fake, and QuantumShardContainerSlots allows the stack
     * there.
     */
    private static boolean usable(MenuSlot slot, ItemStack stack) {
        return slot.slot().isActive() && !slot.slot().isFake()
                && QuantumShardContainerSlots.canPlace(slot.slot(), stack);
    }

    private static boolean bit(int mask, int index) {
        return (mask & (1 << index)) != 0;
    }

    /**
     * The known and visible bitmasks sent to the visibility controller.
     */
    private record VisibilityMasks(int known, int visible) {
    }
}
