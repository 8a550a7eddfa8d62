/*
 * Identifies inventory slots and groups of slots by their concrete backing containers, looking
 * through CompoundContainer wrappers with a mixin accessor so that each half of a compound
 * resolves to its own container. SlotKey turns an index on a compound into the half it falls in
 * and the index within that half. GroupKey is the ordered list of leaf containers produced by a
 * depth-first flatten. Both keys compare containers by reference identity rather than equals, so
 * two distinct container objects never match. canMoveTo combines group equality with canPlace to
 * decide whether a stack may move from one slot to another in the same group.
 */
package net.calnemex.quantumshards.logic;

import java.util.ArrayList;
import java.util.List;

import net.calnemex.quantumshards.mixin.CompoundContainerAccessor;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class QuantumShardContainerSlots {
    private QuantumShardContainerSlots() {
    }

    /**
     * Keys by the container's own slot index rather than the menu index, so the same backing slot
     * reached through different menus gives equal keys.
     */
    public static SlotKey key(Slot slot) {
        return key(slot.container, slot.getContainerSlot());
    }

    public static GroupKey group(Slot slot) {
        return group(slot.container);
    }

    public static GroupKey group(Container container) {
        return new GroupKey(flatten(container));
    }

    public static GroupKey group(List<Container> containers) {
        return new GroupKey(containers);
    }

    public static List<Container> flatten(Container container) {
        List<Container> containers = new ArrayList<>();
        flatten(container, containers);
        // The result is unmodifiable, and a plain container gives a one-element list.
        return List.copyOf(containers);
    }

    /**
     * The two Slot objects must be distinct by reference, and their containers must flatten to the
     * same leaf list, such as two slots of one compound; the target must then accept the whole
     * stack.
     */
    public static boolean canMoveTo(Slot source, Slot target, ItemStack stack) {
        return target != source
                && group(source).equals(group(target))
                && canPlace(target, stack);
    }

    /**
     * Only empty targets qualify, so this never merges into an existing stack. Both the slot's
     * mayPlace and the container's canPlaceItem must agree, and the slot must hold the full count:
     * a stack of 64 fails on a slot whose maximum is 16.
     */
    public static boolean canPlace(Slot target, ItemStack stack) {
        return target.isActive()
                && !target.isFake()
                && target.getItem().isEmpty()
                && target.mayPlace(stack)
                && target.container.canPlaceItem(target.getContainerSlot(), stack)
                && target.getMaxStackSize(stack) >= stack.getCount();
    }

    /**
     * Linear scan over every menu slot, comparing resolved keys, so a menu slot backed by a
     * compound still matches a key for its half.
     */
    public static boolean contains(AbstractContainerMenu menu, SlotKey key) {
        for (Slot slot : menu.slots) {
            if (key(slot).equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recurses for nested compounds. Example: with two 27-slot halves, slot 30 is not below 27, so
     * it maps to index 3 of the second half.
     */
    public static SlotKey key(Container container, int slot) {
        if (container instanceof CompoundContainer compound) {
            CompoundContainerAccessor accessor = (CompoundContainerAccessor) compound;
            Container first = accessor.quantumShards$container1();
            return slot < first.getContainerSize()
                    ? key(first, slot)
                    : key(accessor.quantumShards$container2(), slot - first.getContainerSize());
        }
        return new SlotKey(container, slot);
    }

    /**
     * Visits the first half before the second, so the order is stable; GroupKey equality depends
     * on this order.
     */
    private static void flatten(Container container, List<Container> containers) {
        if (container instanceof CompoundContainer compound) {
            CompoundContainerAccessor accessor = (CompoundContainerAccessor) compound;
            flatten(accessor.quantumShards$container1(), containers);
            flatten(accessor.quantumShards$container2(), containers);
        } else {
            containers.add(container);
        }
    }

    /**
     * A value key for one physical slot, built only through key(...), which unwraps compounds
     * first.
     */
    public static final class SlotKey {
        private final Container container;
        private final int slot;

        private SlotKey(Container container, int slot) {
            this.container = container;
            this.slot = slot;
        }

        public Container container() {
            return container;
        }

        public int slot() {
            return slot;
        }

        @Override
        public boolean equals(Object other) {
            return this == other
                    || other instanceof SlotKey key
                    && container == key.container
                    && slot == key.slot;
        }

        @Override
        public int hashCode() {
            // Identity hash, consistent with the reference comparison in equals.
            return 31 * System.identityHashCode(container) + slot;
        }
    }

    public static final class GroupKey {
        private final List<Container> containers;

        private GroupKey(List<Container> containers) {
            // List.copyOf rejects null elements, and later changes to the caller's list do not
            // affect the key.
            this.containers = List.copyOf(containers);
        }

        public List<Container> containers() {
            return containers;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Different sizes can never match, so the element loop is skipped.
            if (!(other instanceof GroupKey group) || containers.size() != group.containers.size()) {
                return false;
            }
            for (int index = 0; index < containers.size(); index++) {
                if (containers.get(index) != group.containers.get(index)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Follows the List.hashCode formula but uses identity hashes, to agree with the
            // reference-based equals.
            int hash = 1;
            for (Container container : containers) {
                hash = 31 * hash + System.identityHashCode(container);
            }
            return hash;
        }
    }
}
