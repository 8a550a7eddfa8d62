// Stand-in for Minecraft's Inventory (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * A player's items as one container: slots 0-8 are the hotbar, 9-35 the main inventory,
 * 36-39 the armor (feet, legs, chest, head) and 40 the offhand.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND
    };

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot)) {
            throw new IllegalArgumentException("Invalid selected slot " + slot);
        }
        this.selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public ItemStack setSelectedItem(ItemStack stack) {
        return items.set(selected, stack);
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT_SLOTS.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items.get(slot);
        }
        EquipmentSlot equipmentSlot = equipmentSlot(slot);
        return equipmentSlot == null ? ItemStack.EMPTY : getEquipment(equipmentSlot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else {
            EquipmentSlot equipmentSlot = equipmentSlot(slot);
            if (equipmentSlot != null) {
                setEquipment(equipmentSlot, stack);
            }
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = stack.split(amount);
        if (stack.isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return removed;
    }

    ItemStack getEquipment(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    void setEquipment(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    private static EquipmentSlot equipmentSlot(int slot) {
        int index = slot - INVENTORY_SIZE;
        return index >= 0 && index < EQUIPMENT_SLOTS.length ? EQUIPMENT_SLOTS[index] : null;
    }

    /**
     * Adds the stack, merging into matching stacks (selected slot and offhand first) and then
     * empty slots; the stack shrinks by what was added. A player with infinite materials takes
     * the rest too. Returns whether the last pass added anything.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int previous;
        do {
            previous = stack.getCount();
            stack.setCount(addResource(stack));
        } while (!stack.isEmpty() && stack.getCount() < previous);
        if (stack.getCount() == previous && player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < previous;
    }

    /** Puts the stack back into the inventory, dropping whatever does not fit. */
    public void placeItemBackInInventory(ItemStack stack) {
        // This stub only fills slots or drops the rest; the game's version also sends the changed
        // slot to a server player's client.
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == NOT_FOUND_INDEX) {
                slot = getFreeSlot();
            }
            if (slot == NOT_FOUND_INDEX) {
                player.drop(stack, false);
                return;
            }
            int remaining = addResource(slot, stack);
            if (remaining == stack.getCount()) {
                player.drop(stack, false);
                return;
            }
            stack.setCount(remaining);
        }
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == NOT_FOUND_INDEX) {
            slot = getFreeSlot();
        }
        return slot == NOT_FOUND_INDEX ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack existing = getItem(slot);
        if (existing.isEmpty()) {
            existing = stack.copyWithCount(0);
            setItem(slot, existing);
        }
        int moved = Math.min(count, getMaxStackSize(existing) - existing.getCount());
        if (moved <= 0) {
            return count;
        }
        existing.grow(moved);
        return count - moved;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            if (hasRemainingSpaceForItem(items.get(slot), stack)) {
                return slot;
            }
        }
        return NOT_FOUND_INDEX;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack stack) {
        return !destination.isEmpty()
                && ItemStack.isSameItemSameComponents(destination, stack)
                && destination.isStackable()
                && destination.getCount() < getMaxStackSize(destination);
    }

    public int getFreeSlot() {
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            if (items.get(slot).isEmpty()) {
                return slot;
            }
        }
        return NOT_FOUND_INDEX;
    }

    /**
     * Empty in this stub, whereas the game's Inventory counts each change so that other code can
     * notice the inventory was modified.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        // This stub only checks that the owning player has not been removed and ignores the
        // argument player, whereas the game's Inventory also requires that player to be within
        // interaction range of the owner.
        return !this.player.isRemoved();
    }
}
