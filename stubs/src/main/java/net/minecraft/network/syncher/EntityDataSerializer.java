// Stand-in for Minecraft's EntityDataSerializer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.syncher;

/** The kind of value a synced entity data entry holds. */
public interface EntityDataSerializer<T> {
}
