// Stand-in for Minecraft's AbstractMountInventoryMenu (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A mount's inventory screen: the mount container's slots, then the player's inventory. */
public abstract class AbstractMountInventoryMenu extends AbstractContainerMenu {
    protected final Container mountContainer;
    protected final LivingEntity mount;

    protected AbstractMountInventoryMenu(int containerId, Inventory playerInventory, Container mountContainer,
                                         LivingEntity mount) {
        super(containerId);
        this.mountContainer = mountContainer;
        this.mount = mount;
        for (int slot = 0; slot < mountContainer.getContainerSize(); slot++) {
            addSlot(new Slot(mountContainer, slot, 80 + slot % 5 * 18, 18 + slot / 5 * 18));
        }
        addStandardInventorySlots(playerInventory, 8, 84);
    }

    @Override
    public boolean stillValid(Player player) {
        return mountContainer.stillValid(player) && mount.isAlive() && player.distanceToSqr(mount) < 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        int mountSlots = mountContainer.getContainerSize();
        return quickMoveStack(player, index, stack -> index < mountSlots
                ? moveItemStackTo(stack, mountSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, mountSlots, false));
    }
}
