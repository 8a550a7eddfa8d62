// Stand-in for Minecraft's OptionInstance (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client;

// One client option and its current value.
public final class OptionInstance<T> {
    private final String key;
    /**
     * Fixed once constructed; Minecraft's option can be changed with set.
     */
    private final T value;

    public OptionInstance(String key, T initialValue) {
        this.key = key;
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
