/*
 * Keeps stored shard groups in step with the world objects that hold them as chunks load and as
 * entities load or unload. Each scan turns group references on shard blocks, item entities and
 * container slots into canonical group ids. Anything neither known to QuantumGroupRuntime nor
 * listed among the group's active placements is removed, emptied or made dormant. The ids gathered
 * this way go to QuantumPresenceInspector.reconcile, and on some paths the committed state is then
 * materialized. Entity unload does not reconcile; it snapshots the active state of the affected
 * groups and then defers the entity in the runtime.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.logic.QuantumShardContainerSlots;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryController;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.QuantumShardItemEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

final class QuantumLoadReconciler {
    private QuantumLoadReconciler() {
    }

    /**
     * The materialize flag also sets destruction detection: a materializing pass never detects
     * destruction, and a non-materializing pass always does.
     */
    static void chunk(ServerLevel level, LevelChunk chunk, boolean materialize) {
        MinecraftServer server = level.getServer();
        QuantumGroupStore store = QuantumGroupStore.get(server);
        // Starts from the groups the store lists as active in this chunk, so they are reconciled
        // even when no matching block entity turns up; the LinkedHashSet drops duplicate ids and
        // keeps first-seen order.
        Set<UUID> affected = new LinkedHashSet<>(store.activeGroupsInChunk(level.dimension(), chunk.getPos()));
        List<BlockPos> inactiveBlocks = new ArrayList<>();
        // List.copyOf snapshots the block entities, so changes to the chunk's map during the loop
        // cannot disturb the iteration.
        for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
            if (blockEntity instanceof QuantumShardBlockEntity shard) {
                UUID reference = shard.groupId().orElse(null);
                if (reference != null) {
                    // Ids are mapped to their canonical form before lookup and registration, so
                    // affected holds one id per group.
                    UUID groupId = store.canonicalId(reference);
                    var group = store.find(groupId).orElse(null);
                    // A shard stays when the runtime already tracks it under this group, or when
                    // an active placement names this exact dimension and position; a missing group
                    // or an unlisted position queues the block for removal.
                    if (group != null && (QuantumGroupRuntime.get(server).registered(shard, groupId)
                            || containsActiveBlock(group, level.dimension(), shard.getBlockPos()))) {
                        QuantumGroupRuntime.get(server).registerBlock(shard, groupId);
                        affected.add(groupId);
                    } else {
                        inactiveBlocks.add(shard.getBlockPos());
                    }
                }
            }
            // This test is separate from the shard test, so a block entity that is both a shard
            // and a Container goes through both branches.
            if (blockEntity instanceof Container container) {
                affected.addAll(reconcileContainer(container, level));
                QuantumShardInventoryController.scan(level, container);
            }
        }
        // Queued blocks are removed only after the whole scan, with false passed as removeBlock's
        // isMoving flag.
        inactiveBlocks.forEach(position -> level.removeBlock(position, false));
        reconcile(server, affected, materialize, !materialize);
    }

    /**
     * Adds the groups that list this entity as an owner in this dimension, then reconciles with
     * materialization on and destruction detection off.
     */
    static void entityLoaded(Entity entity, ServerLevel level) {
        Set<UUID> affected = scanEntity(entity, level);
        affected.addAll(groupsForEntity(level.getServer(), level.dimension(), entity.getUUID()));
        reconcile(level.getServer(), affected, true, false);
    }

    static void entityUnloading(Entity entity, ServerLevel level) {
        Set<UUID> affected = scanEntity(entity, level);
        affected.addAll(groupsForEntity(level.getServer(), level.dimension(), entity.getUUID()));
        QuantumGroupStore store = QuantumGroupStore.get(level.getServer());
        // Ids with no canonical group are skipped; each remaining group's active state is
        // snapshotted before the runtime defers the entity.
        for (UUID groupId : affected) {
            store.findCanonical(groupId).ifPresent(group -> QuantumGroupTransitions.snapshotActive(level.getServer(), group));
        }
        QuantumGroupRuntime.get(level.getServer()).deferEntity(entity.getUUID());
    }

    /**
     * Iterates a copy of the set; a null result from the inspector means there is nothing to
     * materialize for that id.
     */
    private static void reconcile(MinecraftServer server, Set<UUID> affected, boolean materialize, boolean detectDestruction) {
        for (UUID groupId : List.copyOf(affected)) {
            var group = QuantumPresenceInspector.reconcile(server, groupId, detectDestruction);
            if (group != null && materialize) {
                QuantumGroupTransitions.materializeCommitted(server, group);
            }
        }
    }

    /**
     * Item entities of an existing group are either activated and registered or forgotten and made
     * dormant; references to unknown groups are left alone.
     */
    private static Set<UUID> scanEntity(Entity entity, ServerLevel level) {
        Set<UUID> affected = new LinkedHashSet<>();
        QuantumGroupStore store = QuantumGroupStore.get(level.getServer());
        if (entity instanceof ItemEntity item) {
            QuantumGroupReference reference = QuantumGroupReference.fromItem(item.getItem()).orElse(null);
            if (reference != null) {
                UUID groupId = store.canonicalId(reference.groupId());
                var group = store.find(groupId).orElse(null);
                // The stack size must equal the placement count: a placement of 3 and an entity
                // holding 2 counts as inactive unless the runtime already registered the entity.
                boolean active = group != null && (QuantumGroupRuntime.get(level.getServer()).registered(item, groupId)
                        || containsActiveItem(group, item.getUUID(), item.getItem().getCount()));
                if (active) {
                    QuantumShardItemEntities.activate(item, groupId);
                    QuantumGroupRuntime.get(level.getServer()).registerItem(item, groupId);
                    affected.add(groupId);
                } else if (group != null) {
                    QuantumGroupRuntime.get(level.getServer()).forget(item);
                    QuantumShardItemEntities.makeDormant(item, groupId);
                }
            }
        }
        if (entity instanceof Container container) {
            affected.addAll(reconcileContainer(container, level));
            QuantumShardInventoryController.scan(level, container);
        }
        // Both the main inventory and the ender chest are reconciled and then scanned.
        if (entity instanceof ServerPlayer player) {
            affected.addAll(reconcileContainer(player.getInventory(), level));
            affected.addAll(reconcileContainer(player.getEnderChestInventory(), level));
            QuantumShardInventoryController.scan(level, player.getInventory());
            QuantumShardInventoryController.scan(level, player.getEnderChestInventory());
        }
        return affected;
    }

    /**
     * Returns every existing group referenced in any slot, including groups whose stacks were just
     * cleared; a container of size 0 returns an empty set.
     */
    private static Set<UUID> reconcileContainer(Container container, ServerLevel level) {
        Set<UUID> groups = new LinkedHashSet<>();
        QuantumGroupStore store = QuantumGroupStore.get(level.getServer());
        boolean changed = false;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            QuantumGroupReference reference = QuantumGroupReference.fromItem(stack).orElse(null);
            if (reference == null) {
                continue;
            }
            UUID groupId = store.canonicalId(reference.groupId());
            var group = store.find(groupId).orElse(null);
            if (group == null) {
                continue;
            }
            groups.add(groupId);
            var key = QuantumShardContainerSlots.key(container, slot);
            // A slot is cleared only when the runtime has no registration for its key and no
            // active placement of the same count resolves to it.
            if (!QuantumGroupRuntime.get(level.getServer()).registeredInventory(key, groupId) && !containsActiveInventory(group, level, key, stack.getCount())) {
                container.setItem(slot, ItemStack.EMPTY);
                changed = true;
            }
        }
        // setChanged runs once, and only if at least one slot was cleared.
        if (changed) container.setChanged();
        return groups;
    }

    private static boolean containsActiveInventory(QuantumGroup group, ServerLevel level, QuantumShardContainerSlots.SlotKey key, int count) {
        for (QuantumPlacement placement : group.active().placements()) {
            if (placement.count() != count || !(placement.destination() instanceof QuantumShardDestination.Inventory inventory)) continue;
            // Only block-container locations must be in this level's dimension; other inventory
            // locations are resolved against this level whatever their stored dimension.
            if (inventory.location() instanceof QuantumShardInventoryLocation.BlockContainer && !placement.dimension().equals(level.dimension())) continue;
            var resolved = inventory.location().resolve(level).orElse(null);
            if (resolved != null && resolved.contains(key)) return true;
        }
        return false;
    }

    private static Set<UUID> groupsForEntity(MinecraftServer server, ResourceKey<Level> dimension, UUID entityId) {
        return QuantumGroupStore.get(server).activeGroupsForOwner(dimension, entityId);
    }

    /**
     * Unlike the item and inventory checks, the count is ignored here; only dimension and position
     * must match.
     */
    private static boolean containsActiveBlock(QuantumGroup group, ResourceKey<Level> dimension, BlockPos position) {
        return group.active().placements().stream().anyMatch(placement -> placement.dimension().equals(dimension)
                && placement.destination() instanceof QuantumShardDestination.Block block && block.position().equals(position));
    }

    /**
     * Dimension is not compared; count and entity UUID must both match.
     */
    private static boolean containsActiveItem(QuantumGroup group, UUID entityId, int count) {
        return group.active().placements().stream().anyMatch(placement -> placement.count() == count
                && placement.destination() instanceof QuantumShardDestination.Item item && item.entityUuid().equals(entityId));
    }
}
