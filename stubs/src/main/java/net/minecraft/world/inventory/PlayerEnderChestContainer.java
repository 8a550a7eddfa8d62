// Stand-in for Minecraft's PlayerEnderChestContainer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

/** A player's 27-slot ender chest. */
public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }
}
