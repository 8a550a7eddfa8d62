// Stand-in for Minecraft's ContainerInput (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.inventory;

/** The kind of click in a menu. */
public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
