/*
 * Keeps, per server, a live picture of where each quantum shard group's items sit right now. Block
 * entities, dropped item entities and inventory slots register themselves, and each becomes a
 * manifestation keyed by location inside an insertion-ordered group state. A second index, the
 * live addresses, maps each owner object back to its group and key, so later forget, defer and
 * re-register calls can find its entry. When an owner unloads or fails validation, its entry is
 * deferred: it keeps its placement and count but loses its live link, and reconcile trims deferred
 * counts so the group holds no more than its stored total. Group state is built lazily from the
 * stored active arrangement on first use, and a dirty flag records changes until
 * consumeSnapshotDirty reads and clears it.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.logic.QuantumShardContainerSlots;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.QuantumShardItemEntities;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class QuantumGroupRuntime {
    /**
     * Weak keys let a runtime be dropped once its server object is no longer referenced; clear
     * removes it explicitly.
     */
    private static final Map<MinecraftServer, QuantumGroupRuntime> RUNTIMES = new WeakHashMap<>();

    private final MinecraftServer server;
    /**
     * Keyed by group id; entries are created by ensureState or install and removed by removeGroup
     * or when a group is merged away as a source.
     */
    private final Map<UUID, GroupState> groups = new HashMap<>();
    private final QuantumLiveAddresses addresses = new QuantumLiveAddresses();
    /**
     * Monotonic counter behind deferredKey, so each Deferred key handed out by this runtime is
     * distinct.
     */
    private long nextDeferredKey;

    private QuantumGroupRuntime(MinecraftServer server) {
        this.server = server;
    }

    public static QuantumGroupRuntime get(MinecraftServer server) {
        return RUNTIMES.computeIfAbsent(server, QuantumGroupRuntime::new);
    }

    public static void clear(MinecraftServer server) {
        RUNTIMES.remove(server);
    }

    public void registerBlock(QuantumShardBlockEntity block, UUID groupId) {
        if (block.getLevel() instanceof ServerLevel level) {
            // A block always counts as one shard, and its key is dimension plus position, so a
            // block entity reloaded at the same spot reaches the same entry.
            register(block, groupId, new QuantumManifestationKey.Block(level.dimension(), block.getBlockPos()),
                    new QuantumPlacement(1, level.dimension(), new QuantumShardDestination.Block(block.getBlockPos())));
        }
    }

    public void registerItem(ItemEntity item, UUID groupId) {
        // Non-server levels are ignored; the placement count is the stack size, so a stack of 16
        // registers a manifestation of 16.
        if (item.level() instanceof ServerLevel level) {
            register(item, groupId, new QuantumManifestationKey.Item(item.getUUID()),
                    new QuantumPlacement(item.getItem().getCount(), level.dimension(), QuantumShardItemEntities.destination(item)));
        }
    }

    public void registerInventory(ServerLevel level, Slot slot, QuantumShardInventoryLocation location, UUID groupId) {
        registerInventory(slot, QuantumShardContainerSlots.key(slot), slot.getItem(), level, location, groupId);
    }

    public void registerInventory(ServerLevel level, QuantumShardInventoryLocation.ResolvedSlot slot, QuantumShardInventoryLocation location, UUID groupId) {
        registerInventory(slot, slot.key(), slot.container().getItem(slot.slot()), level, location, groupId);
    }

    /**
     * Both public overloads funnel here; the stable slot is resolved now and is -1 when the
     * location or slot index cannot be resolved.
     */
    private void registerInventory(Object owner, QuantumShardContainerSlots.SlotKey slot, ItemStack stack,
            ServerLevel level, QuantumShardInventoryLocation location, UUID groupId) {
        register(owner, groupId, new QuantumManifestationKey.Inventory(slot),
                new QuantumPlacement(stack.getCount(), level.dimension(),
                        new QuantumShardDestination.Inventory(location), stableSlot(level, location, slot)));
    }

    /**
     * The reference is canonicalized first, so an owner holding a non-canonical id lands in the
     * state of the id it resolves to.
     */
    private void register(Object owner, UUID reference, QuantumManifestationKey key, QuantumPlacement placement) {
        var store = QuantumGroupStore.get(server);
        UUID groupId = store.canonicalId(reference);
        var group = store.find(groupId).orElse(null);
        // A missing group or an empty stack unregisters the owner instead, dropping any entry it
        // still holds.
        if (group == null || placement.count() < 1) {
            forget(owner);
            return;
        }
        GroupState state = state(group);
        var address = new QuantumManifestationAddress(groupId, key);
        // An owner that moved, such as a stack shifted to another slot, has its old entry removed
        // outright so its count is not held twice.
        var previousAddress = addresses.find(owner);
        if (previousAddress != null && !previousAddress.equals(address)) {
            remove(previousAddress);
        }
        addresses.put(owner, address);
        // An existing entry under the same key, such as a deferred one restored from the stored
        // arrangement or left by an unload, is revived in place rather than duplicated.
        QuantumManifestation manifestation = state.entries.get(key);
        if (manifestation == null) {
            state.entries.put(key, QuantumManifestation.live(key, placement, owner));
            state.dirty = true;
            return;
        }
        // Dirty is only raised when the snapshot would change or a deferred entry comes back to
        // life; reactivating an identical live entry stays quiet.
        if (!manifestation.matchesSnapshot(placement) || manifestation.deferred()) {
            state.dirty = true;
        }
        manifestation.activate(placement, owner);
    }

    /**
     * Live entries whose owner is removed, dormant or now points at another group are deferred,
     * then deferred counts are trimmed down to the group's total; the result lists every entry,
     * live or deferred, in insertion order.
     */
    public List<QuantumManifestation> reconcile(QuantumGroup group) {
        GroupState state = state(group);
        List<QuantumManifestation> invalid = new ArrayList<>();
        // Invalid entries are collected first because deferring an inventory entry rekeys it,
        // which would change the map during iteration.
        for (QuantumManifestation manifestation : state.entries.values()) {
            if (!manifestation.deferred() && !valid(group.id(), manifestation)) {
                invalid.add(manifestation);
            }
        }
        invalid.forEach(stale -> defer(group.id(), stale));
        trimDeferred(state, group.totalCount());
        return List.copyOf(state.entries.values());
    }

    public Optional<QuantumArrangement> capture(QuantumGroup group) {
        List<QuantumManifestation> manifestations = reconcile(group);
        // Only a complete picture is captured: with a group total of 64 and entries summing to 60
        // the result is empty.
        return totalCount(manifestations) == group.totalCount()
                ? Optional.of(arrangement(manifestations))
                : Optional.empty();
    }

    public QuantumArrangement snapshot(QuantumGroup group) {
        return arrangement(reconcile(group));
    }

    /**
     * Replaces the group's state wholesale with deferred entries that hold their placement but no
     * live owner, and unlinks every owner address of the group so owners must register again. The
     * fresh state starts with dirty unset.
     */
    public void install(UUID groupId, QuantumArrangement arrangement) {
        GroupState replacement = new GroupState();
        for (QuantumPlacement placement : arrangement.placements()) {
            // Inventory placements always get a fresh Deferred key; a repeated block or item key
            // also gets one, so no placement is lost to an overwrite.
            QuantumManifestationKey key = key(placement);
            if (replacement.entries.containsKey(key)) {
                key = deferredKey();
            }
            replacement.entries.put(key, QuantumManifestation.deferred(key, placement));
        }
        groups.put(groupId, replacement);
        addresses.removeGroup(groupId);
    }

    /**
     * Moves every source entry into the target's state and drops the source state.
     */
    public void merge(QuantumGroup target, QuantumGroup source, QuantumGroup merged) {
        GroupState targetState = state(target);
        GroupState sourceState = state(source);
        groups.remove(source.id());
        for (QuantumManifestation manifestation : sourceState.entries.values()) {
            Object live = manifestation.live();
            if (live != null) {
                // Live owners are rewritten to carry the merged id, so later validation against
                // the merged group still accepts them.
                retarget(live, merged.id());
            }
            // On a key clash the source entry keeps its data under a fresh Deferred key, while the
            // target's entry stays under the original key.
            QuantumManifestationKey key = targetState.entries.containsKey(manifestation.key())
                    ? deferredKey()
                    : manifestation.key();
            manifestation.rekey(key);
            targetState.entries.put(key, manifestation);
            if (live != null) {
                // New addresses are written before removeGroup below clears the addresses filed
                // under the source id.
                addresses.put(live, new QuantumManifestationAddress(merged.id(), key));
            }
        }
        addresses.removeGroup(source.id());
        targetState.dirty = true;
        // Trimming uses the merged group's total, so deferred surplus beyond it is dropped.
        trimDeferred(targetState, merged.totalCount());
    }

    public void removeGroup(UUID reference) {
        UUID groupId = QuantumGroupStore.get(server).canonicalId(reference);
        groups.remove(groupId);
        addresses.removeGroup(groupId);
    }

    /**
     * The entry is only removed if it still belongs to this owner, so a newer owner that took over
     * the same key keeps its entry.
     */
    public void forget(Object owner) {
        var address = addresses.remove(owner);
        if (address != null) {
            remove(address, owner);
        }
    }

    public boolean registered(Object owner, UUID reference) {
        var address = addresses.find(owner);
        // Both the stored id and the reference are canonicalized before comparing.
        return address != null && QuantumGroupStore.get(server).canonicalId(address.groupId())
                .equals(QuantumGroupStore.get(server).canonicalId(reference));
    }

    public boolean registeredInventory(QuantumShardContainerSlots.SlotKey slot, UUID reference) {
        UUID groupId = QuantumGroupStore.get(server).canonicalId(reference);
        // Unlike registered, the stored group id is compared as it is, and the entry must also be
        // live and not deferred.
        var address = addresses.find(slot);
        if (address == null || !address.groupId().equals(groupId)) {
            return false;
        }
        QuantumManifestation manifestation = find(address);
        return manifestation != null && !manifestation.deferred() && manifestation.live() != null;
    }

    public void ensure(QuantumGroup group) {
        ensureState(group);
    }

    public boolean hasPending(QuantumGroup group) {
        // Runs a full reconcile first, so newly invalid owners count as pending too.
        return reconcile(group).stream().anyMatch(m -> m.deferred() && !m.confirmed());
    }

    /**
     * Drops up to placement.count() shards from entries with no live owner that match the
     * placement, walking in insertion order. With a count of 10 and matching entries of 4 and 8,
     * the first is removed and the second shrinks to 2.
     */
    public void discardMissing(UUID groupId, QuantumPlacement placement) {
        GroupState state = groups.get(groupId);
        if (state == null) {
            return;
        }
        int remaining = placement.count();
        Iterator<QuantumManifestation> iterator = state.entries.values().iterator();
        while (iterator.hasNext() && remaining > 0) {
            QuantumManifestation manifestation = iterator.next();
            if (manifestation.live() != null || !manifestation.matches(placement)) {
                continue;
            }
            int removed = Math.min(remaining, manifestation.count());
            remaining -= removed;
            if (removed == manifestation.count()) {
                iterator.remove();
            } else {
                manifestation.resize(manifestation.count() - removed);
            }
            state.dirty = true;
        }
    }

    /**
     * The address is dropped in every case, but the entry is only deferred while its live owner is
     * still this object.
     */
    public void defer(Object owner) {
        var address = addresses.remove(owner);
        QuantumManifestation manifestation = address == null ? null : find(address);
        if (manifestation != null && QuantumLiveAddresses.sameOwner(manifestation.live(), owner)) {
            defer(address.groupId(), manifestation);
        }
    }

    public void deferChunk(ResourceKey<Level> dimension, ChunkPos chunk) {
        // matching returns a copied list, so defer may rekey entries while the loop runs.
        groups.forEach((groupId, state) -> matching(state, manifestation ->
                manifestation.dimension().equals(dimension)
                        && QuantumGroupLifecycle.inChunk(manifestation.destination(), chunk))
                .forEach(manifestation -> defer(groupId, manifestation)));
    }

    public void deferEntity(UUID entityId) {
        // Catches dropped items by entity id and inventories held by an entity, a mount, a player
        // or a player's ender chest.
        groups.forEach((groupId, state) -> matching(state, manifestation ->
                belongsTo(manifestation.destination(), entityId)).forEach(manifestation -> defer(groupId, manifestation)));
    }

    /**
     * Test-and-clear: returns true once per batch of changes, and unknown groups report false.
     */
    public boolean consumeSnapshotDirty(UUID groupId) {
        GroupState state = groups.get(groupId);
        if (state != null && state.dirty) {
            state.dirty = false;
            return true;
        }
        return false;
    }

    private GroupState ensureState(QuantumGroup group) {
        GroupState state = groups.get(group.id());
        if (state != null) {
            return state;
        }
        // A group seen for the first time starts from its stored active arrangement, all deferred.
        install(group.id(), group.active());
        return groups.get(group.id());
    }

    private GroupState state(QuantumGroup group) {
        return ensureState(group);
    }

    private void remove(QuantumManifestationAddress address, Object owner) {
        GroupState state = groups.get(address.groupId());
        QuantumManifestation manifestation = state == null ? null : state.entries.get(address.key());
        if (manifestation != null && QuantumLiveAddresses.sameOwner(manifestation.live(), owner)) {
            state.entries.remove(address.key());
            state.dirty = true;
        }
    }

    /**
     * Unconditional removal of both the address mapping and the entry, used when an owner moves to
     * a new address.
     */
    private void remove(QuantumManifestationAddress address) {
        addresses.remove(address);
        GroupState state = groups.get(address.groupId());
        if (state == null) {
            return;
        }
        QuantumManifestation removed = state.entries.remove(address.key());
        if (removed != null) {
            state.dirty = true;
        }
    }

    private QuantumManifestation find(QuantumManifestationAddress address) {
        GroupState state = groups.get(address.groupId());
        return state == null ? null : state.entries.get(address.key());
    }

    /**
     * Already deferred entries with no live owner are left untouched, so repeated unload events do
     * not raise dirty.
     */
    private void defer(UUID groupId, QuantumManifestation manifestation) {
        if (manifestation.deferred() && manifestation.live() == null) {
            return;
        }
        addresses.remove(new QuantumManifestationAddress(groupId, manifestation.key()));
        GroupState state = groups.get(groupId);
        if (state == null) {
            return;
        }
        // Inventory keys name a concrete slot, so the entry moves to a fresh Deferred key and
        // frees that slot key for whatever registers there next; remove then put also moves it to
        // the end of the order. Block and item keys are kept so the same block or entity can
        // revive the entry.
        if (manifestation.key() instanceof QuantumManifestationKey.Inventory) {
            state.entries.remove(manifestation.key());
            manifestation.rekey(deferredKey());
            state.entries.put(manifestation.key(), manifestation);
        }
        manifestation.defer();
        state.dirty = true;
    }

    /**
     * Only deferred entries are trimmed, in insertion order. With a target of 64 and entries of 40
     * live, 20 deferred and 10 deferred, the excess of 6 shrinks the first deferred entry to 14;
     * live counts above the target are never cut.
     */
    private void trimDeferred(GroupState state, int targetCount) {
        int excess = totalCount(state.entries.values()) - targetCount;
        if (excess <= 0) {
            return;
        }
        Iterator<QuantumManifestation> iterator = state.entries.values().iterator();
        while (iterator.hasNext() && excess > 0) {
            QuantumManifestation manifestation = iterator.next();
            if (!manifestation.deferred()) {
                continue;
            }
            int removed = Math.min(excess, manifestation.count());
            excess -= removed;
            if (removed == manifestation.count()) {
                iterator.remove();
            } else {
                manifestation.resize(manifestation.count() - removed);
            }
            state.dirty = true;
        }
    }

    private QuantumManifestationKey key(QuantumPlacement placement) {
        return switch (placement.destination()) {
            case QuantumShardDestination.Block block ->
                    new QuantumManifestationKey.Block(placement.dimension(), block.position());
            case QuantumShardDestination.Item item -> new QuantumManifestationKey.Item(item.entityUuid());
            // Inventory placements carry no slot identity until an owner registers, so they always
            // start under a Deferred key.
            case QuantumShardDestination.Inventory ignored -> deferredKey();
        };
    }

    private QuantumManifestationKey deferredKey() {
        return new QuantumManifestationKey.Deferred(nextDeferredKey++);
    }

    private void retarget(Object live, UUID groupId) {
        if (live instanceof QuantumShardBlockEntity block) {
            block.installGroup(groupId);
        } else if (live instanceof ItemEntity item) {
            // The stack is copied, stamped and passed back through setItem instead of being
            // changed in place.
            ItemStack stack = item.getItem().copy();
            new QuantumGroupReference(groupId).saveToItem(stack);
            item.setItem(stack);
        } else if (live instanceof Slot slot) {
            // Slot stacks are stamped in place and then marked changed; an empty slot is left
            // alone.
            retarget(slot.getItem(), groupId);
            slot.setChanged();
        } else if (live instanceof QuantumShardInventoryLocation.ResolvedSlot resolved) {
            retarget(resolved.container().getItem(resolved.slot()), groupId);
            resolved.container().setChanged();
        }
    }

    private void retarget(ItemStack stack, UUID groupId) {
        if (!stack.isEmpty()) {
            new QuantumGroupReference(groupId).saveToItem(stack);
        }
    }

    /**
     * Any other owner type, including none, is invalid, so a non-deferred entry without a live
     * owner is deferred by reconcile.
     */
    private boolean valid(UUID groupId, QuantumManifestation manifestation) {
        Object live = manifestation.live();
        if (live instanceof QuantumShardBlockEntity block) {
            return !block.isRemoved() && block.groupId().map(id -> belongsTo(id, groupId)).orElse(false);
        }
        if (live instanceof ItemEntity item) {
            return !item.isRemoved() && !QuantumShardItemEntities.isDormant(item)
                    && belongsTo(item.getItem(), groupId);
        }
        if (live instanceof Slot slot) {
            return belongsTo(slot.getItem(), groupId);
        }
        if (live instanceof QuantumShardInventoryLocation.ResolvedSlot resolved) {
            return belongsTo(resolved.container().getItem(resolved.slot()), groupId);
        }
        return false;
    }

    private boolean belongsTo(ItemStack stack, UUID groupId) {
        // A stack with no group reference belongs to no group.
        return QuantumGroupReference.fromItem(stack)
                .map(QuantumGroupReference::groupId)
                .map(QuantumGroupStore.get(server)::canonicalId)
                .filter(groupId::equals)
                .isPresent();
    }

    private boolean belongsTo(UUID reference, UUID groupId) {
        return QuantumGroupStore.get(server).canonicalId(reference).equals(groupId);
    }

    private static boolean belongsTo(QuantumShardDestination destination, UUID entityId) {
        return switch (destination) {
            case QuantumShardDestination.Item item -> item.entityUuid().equals(entityId);
            case QuantumShardDestination.Inventory inventory -> switch (inventory.location()) {
                case QuantumShardInventoryLocation.EntityContainer location -> location.entityUuid().equals(entityId);
                case QuantumShardInventoryLocation.MountContainer location -> location.entityUuid().equals(entityId);
                case QuantumShardInventoryLocation.PlayerInventory location -> location.playerUuid().equals(entityId);
                case QuantumShardInventoryLocation.EnderChest location -> location.playerUuid().equals(entityId);
                default -> false;
            };
            default -> false;
        };
    }

    private static List<QuantumManifestation> matching(GroupState state,
            Predicate<QuantumManifestation> predicate) {
        return state.entries.values().stream().filter(predicate).toList();
    }

    private static QuantumArrangement arrangement(Iterable<QuantumManifestation> manifestations) {
        List<QuantumPlacement> placements = new ArrayList<>();
        manifestations.forEach(manifestation -> placements.add(manifestation.placement()));
        return new QuantumArrangement(placements);
    }

    private static int totalCount(Iterable<QuantumManifestation> manifestations) {
        int total = 0;
        for (QuantumManifestation manifestation : manifestations) {
            // addExact throws ArithmeticException instead of wrapping if the counts overflow an
            // int.
            total = Math.addExact(total, manifestation.count());
        }
        return total;
    }

    private static int stableSlot(ServerLevel level, QuantumShardInventoryLocation location,
            QuantumShardContainerSlots.SlotKey key) {
        QuantumShardInventoryLocation.Resolved resolved = location.resolve(level).orElse(null);
        return resolved == null ? -1 : resolved.stableIndex(key).orElse(-1);
    }

    /**
     * Insertion order fixes the order used by trimming, discarding and arrangements; dirty is
     * raised on each change and cleared only by consumeSnapshotDirty.
     */
    private static final class GroupState {
        private final LinkedHashMap<QuantumManifestationKey, QuantumManifestation> entries = new LinkedHashMap<>();
        private boolean dirty;
    }
}
