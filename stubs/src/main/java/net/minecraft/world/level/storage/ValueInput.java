// Stand-in for Minecraft's ValueInput (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

/** Where a block entity or entity reads its saved fields back. */
public interface ValueInput {
    /** Empty when the key is missing or its value does not decode. */
    <T> Optional<T> read(String key, Codec<T> codec);

    /** The nested input stored under the key, if it is there. */
    Optional<ValueInput> child(String key);

    boolean getBooleanOr(String key, boolean defaultValue);
}
