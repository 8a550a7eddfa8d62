// Stand-in for Minecraft's CompoundContainer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Two containers shown as one, such as a double chest: slots of container1 come first. */
public class CompoundContainer implements Container {
    /**
     * This stub has no constructor, unlike Minecraft's CompoundContainer(Container, Container), so
     * both fields stay null and every method below throws NullPointerException.
     */
    private Container container1;
    private Container container2;

    @Override
    public int getContainerSize() {
        return container1.getContainerSize() + container2.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= container1.getContainerSize()
                ? container2.getItem(slot - container1.getContainerSize())
                : container1.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return slot >= container1.getContainerSize()
                ? container2.removeItem(slot - container1.getContainerSize(), amount)
                : container1.removeItem(slot, amount);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= container1.getContainerSize()) {
            container2.setItem(slot - container1.getContainerSize(), stack);
        } else {
            container1.setItem(slot, stack);
        }
    }

    @Override
    public int getMaxStackSize() {
        return container1.getMaxStackSize();
    }

    @Override
    public void setChanged() {
        container1.setChanged();
        container2.setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot >= container1.getContainerSize()
                ? container2.canPlaceItem(slot - container1.getContainerSize(), stack)
                : container1.canPlaceItem(slot, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return container1.stillValid(player) && container2.stillValid(player);
    }
}
