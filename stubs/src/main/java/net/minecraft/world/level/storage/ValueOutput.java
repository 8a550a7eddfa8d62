// Stand-in for Minecraft's ValueOutput (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where a block entity or entity writes its saved fields. */
public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    void putBoolean(String key, boolean value);

    /** A nested output stored under the key. */
    ValueOutput child(String key);
}
