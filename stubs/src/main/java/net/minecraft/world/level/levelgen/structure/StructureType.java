// Stand-in for Minecraft's StructureType (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
