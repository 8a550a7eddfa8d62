/*
 * Maps the owner object of each live manifestation to its manifestation address. Owners that are
 * container slots, either a Slot or a ResolvedSlot, are reduced to a SlotKey and kept in a
 * HashMap, so different slot objects with the same key share one entry. Every other owner goes
 * into a WeakHashMap, whose entries can disappear once the owner is no longer strongly reachable.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.calnemex.quantumshards.logic.QuantumShardContainerSlots;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.minecraft.world.inventory.Slot;

final class QuantumLiveAddresses {
    private final Map<Object, QuantumManifestationAddress> objects = new WeakHashMap<>();
    private final Map<QuantumShardContainerSlots.SlotKey, QuantumManifestationAddress> inventories =
        new HashMap<>();

    QuantumManifestationAddress find(Object owner) {
        QuantumShardContainerSlots.SlotKey slot = slot(owner);
        return slot == null ? objects.get(owner) : inventories.get(slot);
    }

    QuantumManifestationAddress find(QuantumShardContainerSlots.SlotKey slot) {
        return inventories.get(slot);
    }

    QuantumManifestationAddress put(Object owner, QuantumManifestationAddress address) {
        QuantumShardContainerSlots.SlotKey slot = slot(owner);
        return slot == null ? objects.put(owner, address) : inventories.put(slot, address);
    }

    QuantumManifestationAddress remove(Object owner) {
        QuantumShardContainerSlots.SlotKey slot = slot(owner);
        return slot == null ? objects.remove(owner) : inventories.remove(slot);
    }

    /**
     * Removes every entry that points to the address, from both maps, by scanning all entries.
     */
    void remove(QuantumManifestationAddress address) {
        objects.entrySet().removeIf(entry -> entry.getValue().equals(address));
        inventories.entrySet().removeIf(entry -> entry.getValue().equals(address));
    }

    void removeGroup(UUID groupId) {
        objects.entrySet().removeIf(entry -> entry.getValue().groupId().equals(groupId));
        inventories.entrySet().removeIf(entry -> entry.getValue().groupId().equals(groupId));
    }

    /**
     * Two owners match when they are the same object or both reduce to equal slot keys; distinct
     * owners that are not slots never match.
     */
    static boolean sameOwner(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        QuantumShardContainerSlots.SlotKey firstSlot = slot(first);
        QuantumShardContainerSlots.SlotKey secondSlot = slot(second);
        return firstSlot != null && firstSlot.equals(secondSlot);
    }

    /**
     * Any type other than the two slot types yields null, which sends the owner to the object map.
     */
    private static QuantumShardContainerSlots.SlotKey slot(Object owner) {
        return switch (owner) {
            case Slot slot -> QuantumShardContainerSlots.key(slot);
            case QuantumShardInventoryLocation.ResolvedSlot slot -> slot.key();
            default -> null;
        };
    }
}
