// Stand-in for Minecraft's Abilities (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity.player;

/** What a player's game mode allows; instabuild means infinite materials (creative). */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
