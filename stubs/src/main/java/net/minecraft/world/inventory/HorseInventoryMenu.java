// Stand-in for Minecraft's HorseInventoryMenu (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Inventory;

public class HorseInventoryMenu extends AbstractMountInventoryMenu {
    public HorseInventoryMenu(int containerId, Inventory playerInventory, Container horseContainer, AbstractHorse horse) {
        super(containerId, playerInventory, horseContainer, horse);
    }
}
