// Stand-in for Minecraft's StreamEncoder (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
