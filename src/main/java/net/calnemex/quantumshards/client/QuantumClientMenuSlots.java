/*
 * Maps a slot clicked on the client, which may be a creative-screen wrapper, to the menu and index
 * that own the underlying slot. unwrap follows wrapper targets down to the backing slot. resolve
 * checks, in order, an open container menu of the server, then the player inventory menu, then the
 * open menu. The last two checks match by identity or by the same container and container slot.
 * Failing all three, resolve falls back to the supplied menu with the slot's own index.
 */
package net.calnemex.quantumshards.client;

import net.calnemex.quantumshards.mixin.client.CreativeSlotWrapperAccessor;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public final class QuantumClientMenuSlots {
    private QuantumClientMenuSlots() {
    }

    public static Slot unwrap(Slot slot) {
        var current = slot;
        while (current instanceof CreativeSlotWrapperAccessor wrapper) {
            var target = wrapper.quantumShards$target();
            // A wrapper that targets itself would loop forever, so the walk stops there.
            if (target == current) {
                break;
            }
            current = target;
        }
        return current;
    }

    public static AbstractContainerMenu owner(
        Player player,
        AbstractContainerMenu fallback,
        Slot slot
    ) {
        // When a slot is in both menus, the inventory menu wins.
        if (contains(player.inventoryMenu, slot)) {
            return player.inventoryMenu;
        }
        return contains(player.containerMenu, slot) ? player.containerMenu : fallback;
    }

    public static Resolved resolve(
        Player player,
        AbstractContainerMenu fallback,
        Slot slot
    ) {
        var backing = unwrap(slot);
        // An open container menu of the server (not the creative screen's, which shares the
        // inventory menu's id) names its own slots, as the server confirms the click with them.
        if (player.containerMenu.containerId != player.inventoryMenu.containerId
            && contains(player.containerMenu, backing)) {
            return new Resolved(player.containerMenu, backing.index);
        }
        // Matching by container position lets a slot object from another menu, over the same
        // inventory, resolve to the inventory menu's own index.
        var inventorySlot = find(player.inventoryMenu, backing);
        if (inventorySlot >= 0) {
            return new Resolved(player.inventoryMenu, inventorySlot);
        }
        var containerSlot = find(player.containerMenu, backing);
        return containerSlot >= 0
            ? new Resolved(player.containerMenu, containerSlot)
            : new Resolved(fallback, backing.index);
    }

    private static boolean contains(AbstractContainerMenu menu, Slot target) {
        for (var slot : menu.slots) {
            if (slot == target) {
                return true;
            }
        }
        return false;
    }

    private static int find(AbstractContainerMenu menu, Slot target) {
        for (var slot : menu.slots) {
            if (slot == target) {
                return slot.index;
            }
        }
        // This second pass runs only when no slot is the same object, and it returns the first
        // slot over the same container and container slot.
        for (var slot : menu.slots) {
            if (
                slot.container == target.container
                    && slot.getContainerSlot() == target.getContainerSlot()
            ) {
                return slot.index;
            }
        }
        // -1 means no match; callers test for a negative result.
        return -1;
    }

    public record Resolved(AbstractContainerMenu menu, int slot) {
    }
}
