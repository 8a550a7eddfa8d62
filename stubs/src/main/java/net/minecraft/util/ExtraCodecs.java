// Stand-in for Minecraft's ExtraCodecs (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    // A two-way id <-> value map filled after startup (values registered by id, each id and value once).
    public static final class LateBoundIdMapper<I, V> {
        private final Map<I, V> byId = new HashMap<>();
        private final Map<V, I> byValue = new HashMap<>();

        public synchronized LateBoundIdMapper<I, V> put(I id, V value) {
            if (byId.containsKey(id)) {
                throw new IllegalArgumentException("Id " + id + " is already registered");
            }
            if (byValue.containsKey(value)) {
                throw new IllegalArgumentException("Value " + value + " is already registered as " + byValue.get(value));
            }
            byId.put(id, value);
            byValue.put(value, id);
            return this;
        }

        public synchronized @Nullable V getValue(I id) {
            return byId.get(id);
        }
    }
}
