// Stand-in for Minecraft's CreativeModeInventoryScreen (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The creative inventory (its inventory tab): a menu whose slots wrap the player's inventory menu
 * slots, each wrapper passing everything to the slot it wraps.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public CreativeModeInventoryScreen(LocalPlayer player) {
        super(new ItemPickerMenu(player), Component.translatable("container.creative"), 195, 136);
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public ItemPickerMenu(Player player) {
            super(0);
            // Minecraft's menu starts with the creative item grid plus hotbar; this stub only
            // wraps the inventory menu's slots.
            for (Slot slot : player.inventoryMenu.slots) {
                addSlot(new SlotWrapper(slot, slot.index, slot.x, slot.y));
            }
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        /**
         * Moves nothing; Minecraft's ItemPickerMenu clears the clicked slot when it is one of the
         * last nine before returning EMPTY.
         */
        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }
    }

    public static class SlotWrapper extends Slot {
        private final Slot target;

        public SlotWrapper(Slot target, int index, int x, int y) {
            super(target.container, target.getContainerSlot(), x, y);
            this.target = target;
            this.index = index;
        }

        @Override
        public ItemStack getItem() {
            return target.getItem();
        }

        @Override
        public void set(ItemStack stack) {
            target.set(stack);
        }

        @Override
        public void setChanged() {
            target.setChanged();
        }

        @Override
        public int getMaxStackSize() {
            return target.getMaxStackSize();
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return target.getMaxStackSize(stack);
        }

        @Override
        public ItemStack remove(int amount) {
            return target.remove(amount);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return target.mayPlace(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            return target.mayPickup(player);
        }

        @Override
        public boolean isActive() {
            return target.isActive();
        }

        @Override
        public boolean isFake() {
            return target.isFake();
        }
    }
}
