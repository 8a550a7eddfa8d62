// Stand-in for NeoForge's DeferredHolder (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;

// A registry entry that exists once its DeferredRegister has handled the RegisterEvent.
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private volatile T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = Objects.requireNonNull(key, "key");
    }

    @Override
    public T get() {
        T bound = value;
        if (bound == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return bound;
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    void bind(R registered) {
        value = (T) registered;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
