// Stand-in for Minecraft's MenuProvider (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

/** What ServerPlayer.openMenu opens: a menu factory with a title. */
public interface MenuProvider extends MenuConstructor {
}
