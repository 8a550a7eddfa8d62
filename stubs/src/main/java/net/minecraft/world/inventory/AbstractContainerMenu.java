// Stand-in for Minecraft's AbstractContainerMenu (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An open view over containers: its slots, the stack carried on the cursor, and clicks that move
 * items between them. remoteSlots/remoteCarried hold what the client was last sent.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public abstract boolean stillValid(Player player);

    /** Shift-click: moves the slot's stack elsewhere in the menu; returns what moved (empty when nothing). */
    public abstract ItemStack quickMoveStack(Player player, int index);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    /** Adds the 27 main inventory slots (9-35) and then the 9 hotbar slots (0-8). */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    // ---- sync with the client ----

    /** Records every slot and the carried stack as sent to the client. */
    public void sendAllDataToRemote() {
        // This stub only records copies as the client's view; the game's menu also sends the full
        // contents through its synchronizer and notifies its listeners, as it does in
        // broadcastFullState.
        for (int index = 0; index < slots.size(); index++) {
            remoteSlots.set(index, slots.get(index).getItem().copy());
        }
        remoteCarried = carried.copy();
    }

    public void broadcastFullState() {
        sendAllDataToRemote();
    }

    /** Sends the slots (and carried stack) that changed since the last send. */
    public void broadcastChanges() {
        // Only the recorded copies are updated here; the game's menu also sends each changed slot
        // and the carried stack to the client and tells slot listeners.
        for (int index = 0; index < slots.size(); index++) {
            ItemStack current = slots.get(index).getItem();
            if (!ItemStack.matches(remoteSlots.get(index), current)) {
                remoteSlots.set(index, current.copy());
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
        }
    }

    public void setRemoteSlot(int index, ItemStack stack) {
        remoteSlots.set(index, stack.copy());
    }

    // ---- clicks ----

    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        // The game wraps this dispatch so that an exception from a click becomes a crash report;
        // this stub lets any exception pass straight to the caller.
        doClick(slotIndex, button, input, player);
    }

    private void doClick(int slotIndex, int button, ContainerInput input, Player player) {
        switch (input) {
            case PICKUP -> pickup(slotIndex, button, player);
            case QUICK_MOVE -> quickMove(slotIndex, player);
            case SWAP -> swap(slotIndex, button, player);
            case CLONE -> cloneStack(slotIndex, player);
            case THROW -> throwStack(slotIndex, button, player);
            case PICKUP_ALL -> pickupAll(slotIndex, button, player);
            case QUICK_CRAFT -> {
                // Dragging a stack over several slots is not modelled by this host.
            }
        }
    }

    /** Left click (button 0) takes, places, merges or swaps whole stacks; right click (1) works by halves or ones. */
    private void pickup(int slotIndex, int button, Player player) {
        if (slotIndex == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                if (button == 0) {
                    player.drop(carried, true);
                    carried = ItemStack.EMPTY;
                } else {
                    player.drop(carried.split(1), true);
                }
            }
            return;
        }
        if (slotIndex < 0) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        ItemStack slotStack = slot.getItem();
        ItemStack carriedStack = carried;
        // Unlike the game, no item gets a chance to handle the click itself (a bundle taking in or
        // giving out the other stack) before the plain take, place, merge or swap below.
        if (slotStack.isEmpty()) {
            if (!carriedStack.isEmpty()) {
                setCarried(slot.safeInsert(carriedStack, button == 0 ? carriedStack.getCount() : 1));
            }
        } else if (slot.mayPickup(player)) {
            if (carriedStack.isEmpty()) {
                int amount = button == 0 ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(amount, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> {
                    setCarried(stack);
                    slot.onTake(player, stack);
                });
            } else if (slot.mayPlace(carriedStack)) {
                if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                    setCarried(slot.safeInsert(carriedStack, button == 0 ? carriedStack.getCount() : 1));
                } else if (carriedStack.getCount() <= slot.getMaxStackSize(carriedStack)) {
                    setCarried(slotStack);
                    slot.setByPlayer(carriedStack);
                }
            } else if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                Optional<ItemStack> taken = slot.tryRemove(slotStack.getCount(),
                        carriedStack.getMaxStackSize() - carriedStack.getCount(), player);
                taken.ifPresent(stack -> {
                    carriedStack.grow(stack.getCount());
                    slot.onTake(player, stack);
                });
            }
        }
        slot.setChanged();
    }

    private void quickMove(int slotIndex, Player player) {
        if (slotIndex < 0) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.mayPickup(player)) {
            return;
        }
        ItemStack moved = quickMoveStack(player, slotIndex);
        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
            moved = quickMoveStack(player, slotIndex);
        }
    }

    /** Swaps the slot with hotbar slot `button` (0-8) or the offhand (40). */
    private void swap(int slotIndex, int button, Player player) {
        if (slotIndex < 0) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        Inventory inventory = player.getInventory();
        ItemStack hotbarStack = inventory.getItem(button);
        ItemStack slotStack = slot.getItem();
        if (hotbarStack.isEmpty() && slotStack.isEmpty()) {
            return;
        }
        if (hotbarStack.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, slotStack);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, slotStack);
            }
        } else if (slotStack.isEmpty()) {
            if (slot.mayPlace(hotbarStack)) {
                int max = slot.getMaxStackSize(hotbarStack);
                if (hotbarStack.getCount() > max) {
                    slot.setByPlayer(hotbarStack.split(max));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(hotbarStack);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(hotbarStack)) {
            int max = slot.getMaxStackSize(hotbarStack);
            if (hotbarStack.getCount() > max) {
                slot.setByPlayer(hotbarStack.split(max));
                slot.onTake(player, slotStack);
                if (!inventory.add(slotStack)) {
                    player.drop(slotStack, true);
                }
            } else {
                inventory.setItem(button, slotStack);
                slot.setByPlayer(hotbarStack);
                slot.onTake(player, slotStack);
            }
        }
    }

    /** Middle click with infinite materials: a full stack of the slot's item on the cursor. */
    private void cloneStack(int slotIndex, Player player) {
        if (slotIndex < 0 || !player.hasInfiniteMaterials() || !carried.isEmpty()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            setCarried(stack.copyWithCount(stack.getMaxStackSize()));
        }
    }

    /** Drops one item (button 0) or the whole stack (button 1) of the slot. */
    private void throwStack(int slotIndex, int button, Player player) {
        if (slotIndex < 0 || !carried.isEmpty()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        int amount = button == 0 ? 1 : slot.getItem().getCount();
        ItemStack thrown = slot.safeTake(amount, Integer.MAX_VALUE, player);
        player.drop(thrown, true);
    }

    /** Double click: gathers items like the carried stack from the other slots onto the cursor. */
    private void pickupAll(int slotIndex, int button, Player player) {
        if (slotIndex < 0 || carried.isEmpty()) {
            return;
        }
        Slot clicked = slots.get(slotIndex);
        if (clicked.hasItem() && clicked.mayPickup(player)) {
            return;
        }
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int index = start; index >= 0 && index < slots.size()
                    && carried.getCount() < carried.getMaxStackSize(); index += step) {
                Slot slot = slots.get(index);
                ItemStack stack = slot.getItem();
                // The game also asks the menu whether each slot may be gathered from on a double
                // click (a crafting result slot is skipped that way); this stub has no such check.
                if (slot.hasItem() && ItemStack.isSameItemSameComponents(stack, carried) && slot.mayPickup(player)
                        && (pass != 0 || stack.getCount() != stack.getMaxStackSize())) {
                    ItemStack taken = slot.safeTake(stack.getCount(),
                            carried.getMaxStackSize() - carried.getCount(), player);
                    carried.grow(taken.getCount());
                }
            }
        }
    }

    /**
     * Moves stack into slots [start, end): first onto matching stacks, then into the first
     * empty slot that accepts it. Returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int index = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? index >= start : index < end);
                 index += reverse ? -1 : 1) {
                Slot slot = slots.get(index);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int total = target.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int index = reverse ? end - 1 : start; reverse ? index >= start : index < end;
                 index += reverse ? -1 : 1) {
                Slot slot = slots.get(index);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /** Shared shift-click step: moves the slot's stack with move and cleans up the slot. */
    protected ItemStack quickMoveStack(Player player, int index, MoveTarget move) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (!move.moveTo(stack)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY, original);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    /** Called when the menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        // This stub always returns the carried stack to the inventory; in the game a server player
        // who is dead or has disconnected drops it into the level instead.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    @FunctionalInterface
    protected interface MoveTarget {
        boolean moveTo(ItemStack stack);
    }
}
