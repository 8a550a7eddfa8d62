// Stand-in for Minecraft's LevelReader (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

/** Read access to a level's blocks and its registries. */
public interface LevelReader extends BlockGetter {
    RegistryAccess registryAccess();
}
