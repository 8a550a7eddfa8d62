// Stand-in for Minecraft's PushReaction (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
