// Stand-in for Minecraft's ContainerScreen (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

// The screen of a chest menu: its rows of chest slots above the player's inventory.
public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, title, 176, 114 + menu.getRowCount() * 18);
    }
}
