// Stand-in for Minecraft's RegistryAccess (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core;

/** Registries are global (BuiltInRegistries) in this host, so a RegistryAccess adds nothing to the lookup. */
public interface RegistryAccess extends HolderLookup.Provider {
}
