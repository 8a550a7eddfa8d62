// Stand-in for Minecraft's InteractionHand (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
