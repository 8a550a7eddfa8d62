// Stand-in for Minecraft's StreamDecoder (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
