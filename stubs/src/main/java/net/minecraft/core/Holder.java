// Stand-in for Minecraft's Holder (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }
}
