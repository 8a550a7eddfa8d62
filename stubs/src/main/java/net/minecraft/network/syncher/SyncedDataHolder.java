// Stand-in for Minecraft's SyncedDataHolder (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.syncher;

/** An object (an entity) that owns a SynchedEntityData. */
public interface SyncedDataHolder {
}
