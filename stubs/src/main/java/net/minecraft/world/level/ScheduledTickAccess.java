// Stand-in for Minecraft's ScheduledTickAccess (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level;

/** Where block and fluid ticks are scheduled; this host schedules none. */
public interface ScheduledTickAccess {
}
