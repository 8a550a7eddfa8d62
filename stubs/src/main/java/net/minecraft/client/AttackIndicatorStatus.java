// Stand-in for Minecraft's AttackIndicatorStatus (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client;

// Where the attack cooldown indicator is shown.
public enum AttackIndicatorStatus {
    OFF,
    CROSSHAIR,
    HOTBAR
}
