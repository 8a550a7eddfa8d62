// Stand-in for Minecraft's DataFixTypes (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.util.datafix;

/** Names the kind of saved data, for upgrading it between versions (no upgrades in this host). */
public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
