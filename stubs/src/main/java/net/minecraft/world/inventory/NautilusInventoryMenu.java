// Stand-in for Minecraft's NautilusInventoryMenu (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.player.Inventory;

public class NautilusInventoryMenu extends AbstractMountInventoryMenu {
    public NautilusInventoryMenu(int containerId, Inventory playerInventory, Container nautilusContainer,
                                 AbstractNautilus nautilus) {
        super(containerId, playerInventory, nautilusContainer, nautilus);
    }
}
