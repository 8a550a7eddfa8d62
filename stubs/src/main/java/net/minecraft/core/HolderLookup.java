// Stand-in for Minecraft's HolderLookup (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    interface Provider {
        // Registry-aware ops: registries are global (BuiltInRegistries) in this host, so the plain ops serve.
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
