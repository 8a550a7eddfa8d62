// Stand-in for Minecraft's DataComponentPatch (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * A stack's changes against its item's default components: a value per set type, or an empty
 * Optional for a removed default. Saved as a map from type name ("!name" for removals) to value.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(entries -> {
                Builder builder = builder();
                for (Map.Entry<String, T> entry : entries.entrySet()) {
                    boolean removed = entry.getKey().startsWith("!");
                    String name = removed ? entry.getKey().substring(1) : entry.getKey();
                    DataComponentType<?> type = DataComponents.byName(name);
                    if (type == null || type.isTransient()) {
                        return DataResult.error(() -> "Unknown or transient data component: " + name);
                    }
                    if (removed) {
                        builder.remove(type);
                        continue;
                    }
                    DataResult<String> failure = decodeInto(builder, type, ops, entry.getValue());
                    if (failure != null) {
                        return DataResult.error(() -> "Component " + name + ": " + failure.error().orElseThrow().message());
                    }
                }
                return DataResult.success(Pair.of(builder.build(), input));
            });
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            Map<String, T> entries = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                if (type.isTransient()) {
                    continue;
                }
                String name = DataComponents.nameOf(type);
                if (entry.getValue().isEmpty()) {
                    entries.put("!" + name, ops.createMap(Map.of()));
                    continue;
                }
                DataResult<T> encoded = encodeValue(type, entry.getValue().get(), ops);
                if (encoded.isError()) {
                    return DataResult.error(() -> "Component " + name + ": " + encoded.error().orElseThrow().message());
                }
                entries.put(name, encoded.getOrThrow());
            }
            return DataResult.success(ops.createMap(entries));
        }

        @Override
        public String toString() {
            return "DataComponentPatch";
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof DataComponentPatch patch && map.equals(patch.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codecOrThrow().encodeStart(ops, (V) value);
    }

    private static <T, V> DataResult<String> decodeInto(
            Builder builder, DataComponentType<V> type, DynamicOps<T> ops, T value) {
        DataResult<V> decoded = type.codecOrThrow().parse(ops, value);
        if (decoded.isError()) {
            return DataResult.error(() -> decoded.error().orElseThrow().message());
        }
        builder.set(type, decoded.getOrThrow());
        return null;
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        private Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(map)));
        }
    }
}
