/*
 * Walks every slot of a container, flattened into its parts, looking for items that carry a
 * quantum group reference. Each one found gets any structure seed installed, is re-tagged with the
 * canonical group id when needed, and is registered with QuantumGroupRuntime under the container's
 * location. The whole container is then snapshotted. broadcast resends full menu state to players
 * whose menus show any changed slot.
 */
package net.calnemex.quantumshards.logic;

import java.util.List;
import java.util.UUID;

import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupRuntime;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.logic.group.QuantumInventorySnapshots;
import net.calnemex.quantumshards.logic.group.QuantumStructureSeed;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

final class QuantumInventoryScanner {
    private QuantumInventoryScanner() {
    }

    /**
     * The level comes from the first part that is a server-side block entity, entity or player
     * inventory. Without one, nothing is scanned.
     */
    static void scan(Container container) {
        List<Container> containers = QuantumShardContainerSlots.flatten(container);
        ServerLevel level = level(containers);
        if (level != null) {
            scan(level, containers);
        }
    }

    static void scan(ServerLevel level, Container container) {
        scan(level, QuantumShardContainerSlots.flatten(container));
    }

    /**
     * If no location can be worked out, nothing is registered or snapshotted.
     */
    private static void scan(ServerLevel level, List<Container> containers) {
        QuantumShardInventoryLocation location = location(level, containers);
        if (location == null) {
            return;
        }
        QuantumGroupStore store = QuantumGroupStore.get(level.getServer());
        QuantumGroupRuntime runtime = QuantumGroupRuntime.get(level.getServer());
        for (Container part : containers) {
            for (int slot = 0; slot < part.getContainerSize(); slot++) {
                ItemStack stack = part.getItem(slot);
                QuantumGroupReference reference = QuantumGroupReference.fromItem(stack).orElse(null);
                if (reference == null) {
                    continue;
                }
                // The seed is installed before the group lookup, so it runs even for stacks whose
                // group turns out to be unknown.
                boolean seeded = QuantumStructureSeed.installFromItem(level, stack).isPresent();
                UUID groupId = store.canonicalId(reference.groupId());
                // Stacks whose canonical group does not exist are left untouched and unregistered.
                if (store.find(groupId).isEmpty()) {
                    continue;
                }
                // The reference is rewritten when a seed was installed or the stored id was not
                // canonical. setChanged marks the part as modified.
                if (seeded || !groupId.equals(reference.groupId())) {
                    new QuantumGroupReference(groupId).saveToItem(stack);
                    part.setChanged();
                }
                runtime.registerInventory(
                        level, new QuantumShardInventoryLocation.ResolvedSlot(part, slot),
                        location, groupId);
            }
        }
        // The container snapshot is updated after the loop even when no slot held a reference.
        QuantumInventorySnapshots.get(level.getServer()).update(
                level, location, new QuantumShardInventoryLocation.Resolved(containers),
                QuantumShardStacks.create());
    }

    /**
     * Any viewer with a changed slot in the open menu or the inventory menu gets a full resync.
     * The inventory menu is sent separately only when it is not the open menu, so it is not sent
     * twice.
     */
    static void broadcast(ServerLevel level, QuantumShardContainerSlots.SlotKey... changedSlots) {
        for (ServerPlayer viewer : level.players()) {
            if (!appearsIn(viewer, changedSlots)) {
                continue;
            }
            viewer.containerMenu.broadcastFullState();
            if (viewer.containerMenu != viewer.inventoryMenu) {
                viewer.inventoryMenu.broadcastFullState();
            }
        }
    }

    private static boolean appearsIn(ServerPlayer player,
                                     QuantumShardContainerSlots.SlotKey[] changedSlots) {
        for (QuantumShardContainerSlots.SlotKey slot : changedSlots) {
            if (QuantumShardContainerSlots.contains(player.containerMenu, slot)
                    || QuantumShardContainerSlots.contains(player.inventoryMenu, slot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first part matching any of the three checks decides the level, in block entity, entity,
     * player inventory order.
     */
    private static ServerLevel level(List<Container> containers) {
        for (Container container : containers) {
            if (container instanceof BlockEntity block && block.getLevel() instanceof ServerLevel blockLevel) {
                return blockLevel;
            }
            if (container instanceof Entity entity && entity.level() instanceof ServerLevel entityLevel) {
                return entityLevel;
            }
            if (container instanceof Inventory inventory
                    && inventory.player.level() instanceof ServerLevel playerLevel) {
                return playerLevel;
            }
        }
        return null;
    }

    /**
     * Precedence: a lone player inventory, then a lone container that is the same object as some
     * online player's ender chest (searched server-wide), then all block entities by position in
     * part order, then a lone entity. Otherwise a player in this level whose open menu has a slot
     * from the same group resolves it. If none does, the result is null.
     */
    private static QuantumShardInventoryLocation location(ServerLevel level, List<Container> containers) {
        if (containers.size() == 1 && containers.getFirst() instanceof Inventory inventory) {
            return new QuantumShardInventoryLocation.PlayerInventory(inventory.player.getUUID());
        }
        if (containers.size() == 1) {
            Container container = containers.getFirst();
            for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                if (player.getEnderChestInventory() == container) {
                    return new QuantumShardInventoryLocation.EnderChest(player.getUUID());
                }
            }
        }
        if (containers.stream().allMatch(BlockEntity.class::isInstance)) {
            return new QuantumShardInventoryLocation.BlockContainer(
                    containers.stream().map(BlockEntity.class::cast).map(BlockEntity::getBlockPos).toList());
        }
        if (containers.size() == 1 && containers.getFirst() instanceof Entity entity) {
            return new QuantumShardInventoryLocation.EntityContainer(entity.getUUID());
        }
        QuantumShardContainerSlots.GroupKey group = QuantumShardContainerSlots.group(containers);
        for (ServerPlayer player : level.players()) {
            if (player.containerMenu.slots.stream()
                    .noneMatch(slot -> QuantumShardContainerSlots.group(slot).equals(group))) {
                continue;
            }
            QuantumShardInventoryLocation location = QuantumShardInventoryLocation
                    .from(player, player.containerMenu, group).orElse(null);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}
